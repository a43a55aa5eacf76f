package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for the RecyclerView library (AAR-only): a framework ListView, which is all the font
 * list needs (an adapter and item clicks).
 */
public class RecyclerView extends ListView {
  public RecyclerView(Context context) {
    super(context);
  }

  public RecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
