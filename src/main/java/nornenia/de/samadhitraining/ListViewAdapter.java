/*
 * Binds InfoRowdata rows to a four-column list layout and lets the user tick a row by tapping any
 * of its columns. A toolbar trashcan item is kept opaque and enabled only while at least one row
 * is ticked. The row list, tick flags included, is written to and read back from an app-private
 * file through Java serialization. SetAndUpdateTrashcan must hand over the menu item before taps,
 * select-all or delete run, since those use it without a null check. Deleting removes ticked rows
 * here and passes each removal by index to an IDataHandlerMain.
 */
package nornenia.de.samadhitraining;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

//Helper for a customized ListView
class ListViewAdapter extends ArrayAdapter<InfoRowdata>
{
    private final Context context;
    private final int layoutResource;
    /**
     * The rows shown; it is reassigned to the deserialized list in onRestoreInstanceState, so it
     * is not final.
     */
    private ArrayList<InfoRowdata> array_list;
    /**
     * Name of the app-private file holding the serialized row list.
     */
    private static final String fileData = "adapter.ser";
    /**
     * Toolbar delete item; null until SetAndUpdateTrashcan is called.
     */
    private MenuItem itemTrashcan;
    /**
     * Used only to open the private file; when null, both save and restore return at once.
     */
    private final AppCompatActivity mainActivity;

    /**
     * Groups the four column views of one row; getView fills a new one on each call.
     */
    static class ViewHolder {

        TextView txtNo;
        TextView txtDate;
        TextView txtDuration;
        CheckedTextView txtSkill;
    }

    @Override
    public int getCount() {
        // Reads the field list, so the count follows the list restored from the file.
        return array_list.size();
    }

    @Override
    public InfoRowdata getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public ListViewAdapter(Context context, int layoutResource, int textViewResourceId, ArrayList<InfoRowdata> array_list,AppCompatActivity mainActivity) {
        super(context, layoutResource, textViewResourceId, array_list);
        this.context = context;
        this.layoutResource = layoutResource;
        this.array_list = array_list;
        this.mainActivity = mainActivity;
    }

    /**
     * Replaces the rows with the ones written by onSaveInstanceState. The list is cleared first,
     * so when the file is missing or unreadable the adapter ends up empty. A missing file makes
     * openFileInput throw FileNotFoundException, which lands in the outer catch. Afterwards, if
     * the menu item is already known, the trashcan is synced with the restored tick flags, and the
     * view is refreshed.
     */
    public void onRestoreInstanceState() {
        if (mainActivity == null)
            return;

        array_list.clear();
        try {
            FileInputStream fileIn = mainActivity.openFileInput(fileData);
            ObjectInputStream objectIn = null;
            try {
                objectIn = new ObjectInputStream(fileIn);
                array_list = (ArrayList<InfoRowdata>) objectIn.readObject();
            } catch (FileNotFoundException fnfe) {
                Log.d("Samadhi Training", "\"Speicherdatei (noch) nicht vorhanden!\"");
            } catch (IOException ie) {
                Log.d("Samadhi Training", ie.toString());
            } catch (Exception e) {
                Log.d("Samadhi Training", e.getMessage());
            } finally {
                if (objectIn != null) {
                    try {
                        objectIn.close();
                    } catch (IOException ie) {
                        Log.d("Samadhi Training", ie.getMessage());
                    }
                }
            }
            fileIn.close();
        } catch (IOException ie) {
            Log.d("Samadhi Training", ie.getMessage());
        }

        //Update Trashcan icon according to checked entries
        if (itemTrashcan != null) {
            if (isOneItemChecked()) {
                itemTrashcan.getIcon().setAlpha(255);
                itemTrashcan.setEnabled(true);
            } else {
                itemTrashcan.getIcon().setAlpha(128);
                itemTrashcan.setEnabled(false);
            }
        }


        this.notifyDataSetChanged();
    }


    /**
     * Writes the whole row list, each isChecked flag included, to the private file; MODE_PRIVATE
     * overwrites earlier content. Errors are only logged.
     */
    public void onSaveInstanceState() {
        if (mainActivity == null)
            return;

        try {
            FileOutputStream fileOut = mainActivity.openFileOutput(fileData, Context.MODE_PRIVATE);
            ObjectOutputStream objectOut = null;
            try {
                objectOut = new ObjectOutputStream(fileOut);
                objectOut.writeObject(array_list);
            } catch (IOException ie) {
                Log.d("Samadhi Training", ie.getMessage());
            } finally {
                if (objectOut != null) {
                    try {
                        objectOut.close();
                    } catch (IOException ie) {
                        Log.d("Samadhi Training", ie.getMessage());
                    }
                }
            }
            fileOut.close();
        } catch (IOException ie) {
            Log.d("Samadhi Training", ie.getMessage());
        }
    }


    /**
     * Reuses convertView when one is given, else inflates the row layout. strRow must split on
     * "__" into at least four parts, which fill number, date, duration and skill in that order;
     * for example "a__b__c__d" puts a in the first column and d in the last. The check mark is set
     * from the stored flag, so a recycled view shows its new row's state.
     */
    @SuppressWarnings("JavaDoc")
    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutResource, parent, false);
        }

        // The holder is not attached to the view with setTag, so the four lookups run on every
        // call.
        final ViewHolder holder = new ViewHolder();
        holder.txtNo = view.findViewById(R.id.lvNo);
        holder.txtDate = view.findViewById(R.id.lvDate);
        holder.txtDuration = view.findViewById(R.id.lvTime);
        holder.txtSkill = view.findViewById(R.id.lvSkill);
        String[] lines;

        lines = array_list.get(position).strRow.split("__");

        holder.txtNo.setText(lines[0]);
        holder.txtDate.setText(lines[1]);
        holder.txtDuration.setText(lines[2]);
        holder.txtSkill.setText(lines[3]);

        // position is captured per call, and setOnClickListener replaces any earlier listener, so
        // a recycled view toggles its new row. Each of the four columns toggles the same row.
        holder.txtNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickProcedere(position, holder.txtSkill);
            }
        });
        holder.txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickProcedere(position, holder.txtSkill);
            }
        });
        holder.txtDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickProcedere(position, holder.txtSkill);
            }
        });
        holder.txtSkill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickProcedere(position, holder.txtSkill);
            }
        });

        holder.txtSkill.setChecked(array_list.get(position).isChecked);

        return view;
    }

    /**
     * Flips the row's flag and mirrors it in the check mark. Ticking always enables the trashcan.
     * Unticking disables it only when isOneItemChecked finds no other ticked row: with rows 1 and
     * 4 ticked, unticking 4 leaves it enabled.
     */
    @SuppressWarnings("JavaDoc")
    private void ClickProcedere(int position, CheckedTextView skillView) {

        array_list.get(position).isChecked = !array_list.get(position).isChecked;


        if (array_list.get(position).isChecked)
        {
            skillView.setChecked(true);
            itemTrashcan.getIcon().setAlpha(255);
            itemTrashcan.setEnabled(true);
        }
        else
        {
            skillView.setChecked(false);

            //Set trashcan back to normal, if no entry is checked anymore
            if (!isOneItemChecked())
            {
                itemTrashcan.getIcon().setAlpha(128);
                itemTrashcan.setEnabled(false);
            }
        }
    }

    /**
     * Linear scan that stops at the first ticked row; returns false for an empty list.
     */
    private boolean isOneItemChecked() {

        int count = array_list.size();

        for (int i = 0; i < count; i++)
        {
            if (array_list.get(i).isChecked)
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Removes every ticked row. After a removal the loop lowers iCount and steps i back, so the
     * row that slid into position i is checked next. DeleteItem gets the index in the already
     * shortened list: with rows 1 and 2 ticked out of four, both calls pass index 1. No ticked
     * rows remain afterwards, so the trashcan is disabled without a check.
     */
    public void DeleteSelectedListEntries(IDataHandlerMain dataHandler) {

        int iCount = array_list.size();

        for (int i = 0; i < iCount; i++)
        {
            if (array_list.get(i).isChecked)
            {
                array_list.remove(i);
                iCount--;
                dataHandler.DeleteItem(i);
                i--;
            }
        }

        //Set trashcan back to normal
        itemTrashcan.getIcon().setAlpha(128);
        itemTrashcan.setEnabled(false);
        //Show changed list
        this.notifyDataSetChanged();
    }


    /**
     * Sets every row's flag to check. Ticking enables the trashcan only if the list has at least
     * one row; unticking always disables it.
     */
    public void SelectAllItemsInList(boolean check) {

        int iCount = array_list.size();

        //Set Checkmark to all entries

            for (int i=0; i<iCount; i++)
            {
                array_list.get(i).isChecked = check;
            }

        if (check)
        {
            //Change icon of trashcan to make it visible
            if (getCount() > 0) {
                itemTrashcan.getIcon().setAlpha(255);
                itemTrashcan.setEnabled(true);
            }
        }
        else
        {
            itemTrashcan.getIcon().setAlpha(128);
            itemTrashcan.setEnabled(false);
        }
        //Show changed list
        this.notifyDataSetChanged();
    }

    /**
     * Stores the toolbar item for later updates and matches its state to the current ticks: alpha
     * 128 and disabled when no row is ticked, alpha 255 and enabled otherwise.
     */
    public void SetAndUpdateTrashcan(MenuItem item) {

        //Assign local reference to Toolbar item to set and update it on checking
        itemTrashcan = item;

        //Set trashcan icon transparent to disable it, when no item is checked
        if (!isOneItemChecked()) {
            item.getIcon().setAlpha(128);
            item.setEnabled(false);
        } else {
            item.getIcon().setAlpha(255);
            item.setEnabled(true);
        }
    }
}
