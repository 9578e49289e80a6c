/*
 * Lists a fixed set of PID strings and, on a tap, assigns the chosen one to the static
 * Constants.PID and shows a toast. CommonShareActivity reads Constants.PID in onCreate to choose
 * between its custom panel and the system chooser.
 */
package com.solralix.seoul;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.local.Constants;

import java.util.ArrayList;
import java.util.List;

public class ConfigActivity extends AppCompatActivity {

    /**
     * Filled by setData before the adapter is attached; a row's position equals its index here.
     */
    List<String> apps = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        setData();
        ListView listView = (ListView) findViewById(R.id.app_list);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return apps.size();
            }

            @Override
            public Object getItem(int position) {
                // Returns the position, not the PID string, so the click handler reads apps
                // directly.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView;
                // Reuses the recycled row when the list supplies one. Padding values are in
                // pixels.
                if (convertView == null) {
                    textView = new TextView(ConfigActivity.this);
                    textView.setPadding(15,15,15,15);
                } else {
                    textView = (TextView) convertView;
                }
                textView.setText(apps.get(position));
                return textView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the in-memory static field changes. Of the listed values, only 1001 and
                // 1008 select the custom share panel.
                Constants.PID=apps.get(position);
                Toast.makeText(SolralixSeoulApplication.app,"请重新启动app",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Adds 38 PIDs in the order they are displayed.
     */
    private void setData() {
        apps.add("1001");
        apps.add("1008");
        apps.add("1012");
        apps.add("1013");
        apps.add("1014");
        apps.add("1015");
        apps.add("1016");
        apps.add("1017");
        apps.add("1018");
        apps.add("1019");
        apps.add("1020");
        apps.add("1022");
        apps.add("1027");
        apps.add("1034");
        apps.add("1035");
        apps.add("1036");
        apps.add("1037");
        apps.add("1038");
        apps.add("1039");
        apps.add("1040");
        apps.add("1041");
        apps.add("1042");
        apps.add("1043");
        apps.add("1044");
        apps.add("1045");
        apps.add("1046");
        apps.add("1047");
        apps.add("1048");
        apps.add("1049");
        apps.add("1050");
        apps.add("1051");
        apps.add("1052");
        apps.add("1053");
        apps.add("1054");
        apps.add("1055");
        apps.add("1056");
        apps.add("1057");
        apps.add("1058");
    }

    class App {
        public String pid;
        public String name;
    }
}
