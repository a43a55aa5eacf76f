package app.battery;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelHistoryTest {
  private static final int DISCHARGING = 3, CHARGING = 2;

  @Test
  public void fallsGiveTimeToEmptyAndRisesTimeToFull() {
    LevelHistory history = new LevelHistory();
    // Two falls of 1 % in 375 s each, one rise of 8 % in 510 s between them.
    history.addEntry(70, 0);
    history.addEntry(69, 375_000);
    history.addEntry(77, 885_000);
    history.addEntry(76, 1_260_000);
    history.calculate();
    // 50 % at 2 % per 750 s: 18 750 s = 312.5 min.
    assertEquals("5h 12m", history.formatTimeLeft(DISCHARGING, 50));
    // 50 % to full at 8 % per 510 s: 53.1 min.
    assertEquals("0h 53m", history.formatTimeLeft(CHARGING, 50));
  }

  @Test
  public void tooLittleDataGivesQuestionMarks() {
    LevelHistory history = new LevelHistory();
    history.addEntry(60, 0);
    history.calculate();
    assertEquals("???", history.formatTimeLeft(DISCHARGING, 60));
    // Only falls: the charge rate stays unknown.
    history.addEntry(59, 60_000);
    history.calculate();
    assertEquals("???", history.formatTimeLeft(CHARGING, 59));
    assertEquals("0h 59m", history.formatTimeLeft(DISCHARGING, 59));
  }
}
