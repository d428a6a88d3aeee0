/*
 * Shows the saved speed-test history as a table built in code, with one row per stored record and
 * the last-stored record on top. onCreateView gets the shared MySQLiteHelper and calls addData,
 * which reads every record and builds an icon cell and four text cells for each. The delete button
 * opens a confirmation dialog; OK clears the database and calls addData again, which then hides
 * the button and empties the table.
 */
package freewifi.freewifispeedtest.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import freewifi.freewifispeedtest.Model.History;
import freewifi.freewifispeedtest.R;
import freewifi.freewifispeedtest.Util.MySQLiteHelper;
import freewifi.freewifispeedtest.Util.UtilClass;

import java.util.List;

public class HistoryFragment extends Fragment {

    private View view;

    private TableLayout tableLayout;
    /**
     * These views are scratch fields. Each pass of the addData loop overwrites them with the row
     * and cells it is building.
     */
    private TableRow tableRow;
    private RelativeLayout relativeLayout;
    private ImageView type;
    private TextView date;
    private TextView ping;
    private TextView upload;
    private TextView download;
    /**
     * This is set in onCreateView before addData runs, because addData reads from it.
     */
    MySQLiteHelper db;
    /**
     * This holds the latest query result and is replaced on each addData call.
     */
    List<History> histories;
    Button button;
    public HistoryFragment() {
    }

    public static HistoryFragment newInstance() {
        HistoryFragment fragment = new HistoryFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("DEBUG ", "fragment history create view");
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_history, container, false);

        tableLayout = view.findViewById(R.id.table);

        // This must run before addData, which queries through db.
        db = MySQLiteHelper.newInstance(getContext());

        // The button must be found before addData, because addData sets its visibility.
        button = view.findViewById(R.id.delete);


        addData();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteData();
            }
        });

        return view;
    }

    /**
     * Rows are only appended in the filled branch; the table is cleared only when no records
     * remain.
     */
    public void addData() {

        histories = db.getAllHistories();

        if (histories.size() > 0) {
            button.setVisibility(View.VISIBLE);

            // The loop walks from the last index down, so the last-stored record is shown first.
            // Records 0, 1, 2 are added as 2, 1, 0.
            for (int i = histories.size() - 1; i >= 0; i--) {
                tableRow = new TableRow(getContext());
                TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams
                        (TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                tableRow.setLayoutParams(tableRowParams);
                tableRow.setBackgroundResource(R.drawable.row_border);
                tableRow.setPadding(5, 10, 5, 5);

                relativeLayout = new RelativeLayout(getContext());

                type = new ImageView(getContext());

                // Any type other than "wifi", including "none", gets the mobile icon. getType must
                // not be null here.
                if (histories.get(i).getType().equals(UtilClass.TYPE_WIFI))
                    type.setImageResource(R.drawable.i_wifi);
                else
                    type.setImageResource(R.drawable.i_mobile);

                // A width of 0 plus a weight lets TableRow share its width by weight. The five
                // weights 0.5, 1.35, 0.85, 1.15 and 1.15 sum to 5.0, so the date cell gets 1.35 /
                // 5 = 27% of the row.
                TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.5f);
                // The icon is a fixed 100 by 100 pixels, centered inside its weighted cell.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                relativeLayout.setLayoutParams(params);
                type.setLayoutParams(layoutParams);
                type.setScaleType(ImageView.ScaleType.FIT_XY);

                relativeLayout.addView(type);

                tableRow.addView(relativeLayout);


                date = new TextView(getContext());
                date.setText(histories.get(i).getDate());
                date.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                date.setTextSize(13f);
                date.setGravity(Gravity.CENTER);
                date.setTextColor(Color.parseColor("#00e0ff"));

                // The text cells use a fixed height of 100 pixels so that they line up with the
                // icon.
                TableRow.LayoutParams layoutParams2 = new TableRow.LayoutParams(0, 100, 1.35f);

                date.setLayoutParams(layoutParams2);
                tableRow.addView(date);

                ping = new TextView(getContext());
                ping.setText(histories.get(i).getPing());
                ping.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                ping.setTextColor(Color.parseColor("#00e0ff"));
                ping.setGravity(Gravity.CENTER);
                ping.setTextSize(13f);
                TableRow.LayoutParams layoutParams3 = new TableRow.LayoutParams(0, 100, 0.85f);
                ping.setLayoutParams(layoutParams3);
                tableRow.addView(ping);


                upload = new TextView(getContext());
                upload.setText(histories.get(i).getUpload());
                upload.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                upload.setTextColor(Color.parseColor("#00e0ff"));
                TableRow.LayoutParams layoutParams4 = new TableRow.LayoutParams(0, 100, 1.15f);
                upload.setTextSize(13f);
                upload.setGravity(Gravity.CENTER);
                upload.setLayoutParams(layoutParams4);
                tableRow.addView(upload);


                download = new TextView(getContext());
                download.setText(histories.get(i).getDownload());
                download.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                download.setTextColor(Color.parseColor("#00e0ff"));
                TableRow.LayoutParams layoutParams5 = new TableRow.LayoutParams(0, 100, 1.15f);
                download.setTextSize(13f);
                download.setGravity(Gravity.CENTER);
                download.setLayoutParams(layoutParams5);
                tableRow.addView(download);


                // The row is attached only after all five of its cells are in place.
                tableLayout.addView(tableRow);
            }
        } else {
            // INVISIBLE keeps the button's space in the layout. removeAllViews clears rows left
            // from an earlier call, such as the rows shown before a delete.
            button.setVisibility(View.INVISIBLE);
            tableLayout.removeAllViews();
        }
    }

    /**
     * Nothing is deleted until the user confirms. Cancel or a tap outside the dialog (it is
     * cancelable) leaves the data untouched.
     */
    public void deleteData() {

        new AlertDialog.Builder(getContext(), R.style.DialogeTheme)
                .setTitle(getActivity().getString(R.string.Confirm))
                .setMessage(getActivity().getString(R.string.Delete_data))
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The rows are cleared first, so the following addData finds an empty list
                        // and takes its empty branch.
                        db.deleteHistory();
                        addData();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }
}
