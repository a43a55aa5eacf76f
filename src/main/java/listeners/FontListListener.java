package listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.recyclerview.widget.RecyclerView;

import app.battery.WidgetDesignerActivity;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Mode 4, the designer's font button: shows or hides the font list, which offers "null" (the
 * default typeface) and each .ttf in assets. A pick sets the font, redraws and hides the list.
 */
public final class FontListListener implements View.OnClickListener, AdapterView.OnItemClickListener {
  public final int mode;
  public final WidgetDesignerActivity designer;

  public FontListListener(int mode, WidgetDesignerActivity designer) {
    this.mode = mode;
    this.designer = designer;
  }

  @Override
  public void onClick(View view) {
    RecyclerView list = designer.fontList;
    if (list.getVisibility() == View.VISIBLE) {
      list.setVisibility(View.GONE);
      return;
    }
    ArrayList<String> fonts = new ArrayList<>();
    fonts.add("null");
    try {
      for (String name : designer.getAssets().list("")) {
        if (name.endsWith(".ttf")) {
          fonts.add(name);
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    list.setAdapter(new ArrayAdapter<>(designer, android.R.layout.simple_list_item_1, fonts));
    list.setOnItemClickListener(this);
    list.setVisibility(View.VISIBLE);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    designer.settings.fontType = (String) parent.getItemAtPosition(position);
    designer.refreshAllPreviews();
    designer.fontList.setVisibility(View.GONE);
  }
}
