/*
 * Serves as the start screen: it lists stored measurements from the shared data handler, opens
 * GraphActivity in one of four modes, and launches MeasureActivity with settings read from the
 * default shared preferences and converted into intent extras. On each resume the data is loaded
 * and the list adapter is rebuilt with every row unchecked. The list's saved state is then applied
 * over the new adapter; onPause keeps that state in a static field. The delete menu item is handed
 * to each new adapter so the adapter can update it. Deleting entries and restoring default
 * settings both wait for a yes/no dialog.
 */
package nornenia.de.samadhitraining;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity {

	// Preference keys and intent extra names for these settings
	public static final String fixedtime = "fixedtime";
	public static final String filter = "filter";
	public static final String timetone = "timetone";
	public static final String screenmode = "screenmode";
	public static final String screen = "screen";
	public static final String flipscreen = "flipscreen";

	/**
	 * Extra key under which the graph number, 1 to 4, is passed to GraphActivity.
	 */
	public static final String sGraphIntentIntString = "WHICHGRAPHTOSTART";

	private ListViewAdapter listViewAdapter = null;
	private MultipleSelectListView listview = null;
	private Menu optionsMenu = null;

	private IDataHandlerMain dataHandler = null;
	private SoundPlayer soundPlayer = null;

	/**
	 * When true, the list shows what getDataAsStringArray returns in its last-measure mode; the
	 * checkable menu item toggles it.
	 */
	private boolean bIsLastMeasureOnly = false;
	/**
	 * Static, so the list state saved in onPause outlives this instance and is reapplied in the
	 * next onResume, even in a newly created activity.
	 */
	private static Parcelable listviewState;

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_main );

		Toolbar toolbar = findViewById( R.id.toolbar );
		setSupportActionBar( toolbar );

		listview = findViewById( R.id.listview );
		listview.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE );

		// MeasureActivity passes its filter setting as this second argument; here -1 is passed.
		dataHandler = DataHandler.getInstance(this, -1);
		soundPlayer= SoundPlayer.getInstance( this );

		// Buttons
		Button buttonmax = findViewById( R.id.buttonmax );
		// Each of the four buttons opens GraphActivity with its own number, 1 to 4.
		buttonmax.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				startIntent(1);
			}
		});

		Button buttonmit = findViewById( R.id.buttonmit );
		buttonmit.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				startIntent(2);
			}
		});

		Button buttonmed = findViewById( R.id.buttonmed );
		buttonmed.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				startIntent(3);
			}
		});

		Button buttonskill = findViewById( R.id.buttonskill );
		buttonskill.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				startIntent(4);
			}
		});
	}

	/**
	 * The number travels as an int extra so GraphActivity can read which graph to start.
	 */
	private void startIntent(int WhichGraphToStart){
		// Start actual Intent
		Intent GraphIntent = new Intent(this, GraphActivity.class );
		GraphIntent.putExtra(sGraphIntentIntString, WhichGraphToStart );
		startActivity(GraphIntent );
	}

	@Override
	protected void onResume(){
		// A true result from load() shows the sample-data message; the list is refreshed either
		// way.
		if(dataHandler.load()) {
			AlertDialog.Builder builder = new AlertDialog.Builder( this );
			builder.setMessage( R.string.STR_SAMPLEDATA )
					.setCancelable( false )
					.setNeutralButton( R.string.STR_OK, null );
			AlertDialog alert = builder.create();
			alert.setTitle( R.string.app_name );
			alert.show();
		}

		UpdateList();

		// restore
		if(listviewState != null){
			// torestore
			Log.d( "Samadhi Training", "trying to restore listview state.." );
			listview.onRestoreInstanceState( listviewState );
		}

		super.onResume();
		Log.d( "Samadhi Training", "onResume" );
	}

	@Override
	protected void onPause() {
		// listview state
		listviewState = listview.onSaveInstanceState();

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d( "Samadhi Training", "onDestroy" );
	}

	// Menu
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate( R.menu.menu_main, menu );
		optionsMenu = menu;
		// update trashcan
		listViewAdapter.SetAndUpdateTrashcan(optionsMenu.findItem( R.id.action_delete));
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem itemSelectAll = menu.findItem( R.id.action_selectall );
		// Select all is offered only when the list has at least one row.
		if(listview.getCount() != 0)
			itemSelectAll.setEnabled( true );
		else
			itemSelectAll.setEnabled( false );
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		int id = item.getItemId();

		if (id == R.id.action_lastvaluesonly) {
			 // The checkable item flips, and the list is rebuilt with the new last-values-only
			 // mode.
			 item.setChecked( !item.isChecked() );
			bIsLastMeasureOnly = item.isChecked();
			// update list
			UpdateList();
		}

		if( id == R.id.action_start ) {
			// Start actual Intent
			Intent MeasureIntent = new Intent(this, MeasureActivity.class);
			MeasureIntent.putExtra(MainActivity.filter,filter());
			MeasureIntent.putExtra(MainActivity.timetone,timetone());
			MeasureIntent.putExtra(MainActivity.screenmode,screenmode());
			MeasureIntent.putExtra(MainActivity.screen,screen());
			MeasureIntent.putExtra(MainActivity.fixedtime,fixedtime());
			MeasureIntent.putExtra(MainActivity.flipscreen,flipscreen() );
			startActivity(MeasureIntent);
			return true;
		}

		if( id == R.id.action_volume ) {
			// Starte Countdown zum testen der Lautstaerke
			new CountDownTimer(6000, 1500) {
				public void onTick(long millisUntilFinished) {
					if(soundPlayer != null) {
						if (millisUntilFinished >= 4500) {
							soundPlayer.playSound( soundPlayer.nSoundEndInterval);
						} else if (millisUntilFinished >= 3000) {
							soundPlayer.playSound( soundPlayer.nSoundEndIntervalUddhacca);
						} else if (millisUntilFinished >= 1500) {
							soundPlayer.playSound( soundPlayer.nSoundEndExercise);
						}
					}
				}

				public void onFinish() {
				}
			}.start();
			return true;
		}

		if( id == R.id.action_settings ) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}

		if( id == R.id.action_delete ) {
			// Entries are deleted only after the user confirms with yes; no does nothing.
			AlertDialog.Builder builder = new AlertDialog.Builder( this );
			builder.setMessage( R.string.STR_MSGDELETE)
					.setCancelable( false )
					.setPositiveButton( R.string.STR_YES, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							// Delete Checked Items
							DeleteSelectedListEntries();
						}
					} )
					.setNegativeButton( R.string.STR_NO, null );
			AlertDialog alert = builder.create();
			alert.setTitle( R.string.app_name );
			alert.show();
			return true;
		}

		if( id == R.id.action_selectall ) {
			// Select All Items
			boolean bSelectOrUnselect = !item.isChecked();
			item.setChecked( bSelectOrUnselect );
			SelectAllItemsInList(bSelectOrUnselect);
			return true;
		}

		if( id == R.id.action_restore ) {
			AlertDialog.Builder builder = new AlertDialog.Builder( this );
			builder.setMessage( R.string.STR_MSGRESTORE)
					.setCancelable( false )
					.setPositiveButton( R.string.STR_YES, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							// Restore default settings
							RestoreSettings();
						}
					} )
					.setNegativeButton( R.string.STR_NO, null );
			AlertDialog alert = builder.create();
			alert.setTitle( R.string.app_name );
			alert.show();
			return true;
		}

		return super.onOptionsItemSelected( item );
	}

	/**
	 * An unset key returns the literal "default", which the callers below handle as their fallback
	 * case.
	 */
	private String getStringSettingByKey(String KeyString){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		return sharedPref.getString(KeyString, "default");
	}

	/**
	 * An unset boolean reads as true, so timetone, screen and flipscreen are all on until the user
	 * changes or restores them.
	 */
	private Boolean getBooleanSettingByKey(String KeyString){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		return sharedPref.getBoolean(KeyString, true);
	}

	private Boolean timetone() {
		return getBooleanSettingByKey(timetone);
	}

	private Boolean flipscreen() {
		return getBooleanSettingByKey(flipscreen);
	}

	private String screenmode() {
		String tempString = getStringSettingByKey(screenmode);
		// An unset screen mode falls back to reverse portrait, the same value RestoreSettings
		// writes.
		if (tempString.equals("default")) tempString="SCREEN_ORIENTATION_REVERSE_PORTRAIT9";
		return tempString;
	}

	private Boolean screen() {
		return getBooleanSettingByKey(screen);
	}

	/**
	 * Maps the stored choice to seconds, e.g. "fixedtime45" gives 60*45 = 2700; any other string,
	 * including "fixedtime0" and an unset value, gives 0, which MeasureActivity treats as no fixed
	 * end.
	 */
	private long fixedtime() {
		String fixedtimestring = getStringSettingByKey(fixedtime);
		if (fixedtimestring.equals("fixedtime15"))	return 60*15;
		if (fixedtimestring.equals("fixedtime30"))	return 60*30;
		if (fixedtimestring.equals("fixedtime45"))	return 60*45;
		if (fixedtimestring.equals("fixedtime60"))	return 60*60;
		if (fixedtimestring.equals("fixedtime75"))	return 60*75;
		if (fixedtimestring.equals("fixedtime90"))	return 60*90;
		return 0;
	}

	/**
	 * Any string not listed, including "filtertime10" from RestoreSettings and an unset value,
	 * yields 10.
	 */
	private int filter() {
		String filterstring = getStringSettingByKey(filter);
		if (filterstring.equals("filtertime0"))			return 0;
		if (filterstring.equals("filtertime20"))		return 20;
		if (filterstring.equals("filtertime30"))		return 30;
		if (filterstring.equals("filtertime40"))		return 40;
		if (filterstring.equals("filtertime50"))		return 50;
		if (filterstring.equals("filtertime60"))		return 60;
		return 10;
	}

	/**
	 * Writes the values the readers above use for unset keys, except flipscreen: it is written as
	 * false, while an unset flipscreen reads as true.
	 */
	private void RestoreSettings() {

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();

		// save
		editor.putString(fixedtime,"fixedtime0");
		editor.putString(filter,"filtertime10");
		editor.putBoolean(timetone,true);
		editor.putString(screenmode,"SCREEN_ORIENTATION_REVERSE_PORTRAIT9");
		editor.putBoolean(screen,true);
		editor.putBoolean(flipscreen,false);

		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so the reads above see the new values right away.
		editor.apply();

	}

	private void UpdateList(){
		// Update listview content
		String[] stringarray = dataHandler.getDataAsStringArray(bIsLastMeasureOnly);
		// Every row starts unchecked; onResume restores any selection afterwards from the saved
		// list state.
		InfoRowdata[] data = new InfoRowdata[stringarray.length];
		for (int i = 0; i < stringarray.length; i++) {
			data[i] = new InfoRowdata( false,stringarray[i] );
		}
		ArrayList<InfoRowdata> tempList = new ArrayList<InfoRowdata>( Arrays.asList(data) );
		// create adapter
		listViewAdapter = new ListViewAdapter( this, R.layout.rowlayout, R.id.lvNo ,tempList,this);
		// Before the menu exists, onCreateOptionsMenu passes the trashcan item to the adapter
		// instead.
		if(optionsMenu != null)
			listViewAdapter.SetAndUpdateTrashcan(optionsMenu.findItem( R.id.action_delete));
		listview.setAdapter( listViewAdapter );
	}

	private void DeleteSelectedListEntries(){
		// delete all checked items
		if(listViewAdapter != null)
			listViewAdapter.DeleteSelectedListEntries( dataHandler );
		// The adapter removes the checked entries through the data handler; save() then stores the
		// changed data.
		dataHandler.save();
	}

	private void SelectAllItemsInList(boolean tSelect){
		// Select / unselect all List items
		if(listViewAdapter != null)
			listViewAdapter.SelectAllItemsInList(tSelect);
	 }
}
