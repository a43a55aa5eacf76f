/*
 * A checked exception that carries a message and, optionally, the exception that caused it.
 */
package app.settings;

final public class ConfigException extends Exception {
  public ConfigException(String message){
    super(message);
  }
  public ConfigException(String message, Exception e){
    super(message, e);
  }
}
