// Stand-in for the folder picker library, which no registry serves. It lists the folders under a
// starting folder; a tap opens one (".." goes up) and Choose returns the shown folder's path as the
// "fileExtraPath" extra with RESULT_OK.
package com.github.developerpaul123.filepickerlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds its screen in code, starts at the external storage root, never reads the extras of the
 * intent that launched it, and lists only folders, sorted by name, with ".." first whenever the
 * shown folder has a parent.
 */
public class FilePickerActivity extends Activity {
    private File folder;
    private TextView pathView;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        Button choose = new Button(this);
        choose.setText("Choose");
        ListView list = new ListView(this);
        layout.addView(pathView);
        layout.addView(choose);
        layout.addView(list);
        setContentView(layout);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = adapter.getItem(position);
                show("..".equals(name) ? folder.getParentFile() : new File(folder, name));
            }
        });
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("fileExtraPath", folder.getAbsolutePath()));
                finish();
            }
        });
        show(Environment.getExternalStorageDirectory());
    }

    private void show(File newFolder) {
        folder = newFolder;
        pathView.setText(folder.getAbsolutePath());
        List<String> names = new ArrayList<>();
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    names.add(child.getName());
                }
            }
        }
        Collections.sort(names);
        if (folder.getParentFile() != null) {
            names.add(0, "..");
        }
        adapter.clear();
        adapter.addAll(names);
    }
}
