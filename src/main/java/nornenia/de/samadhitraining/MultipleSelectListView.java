package nornenia.de.samadhitraining;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView whose saved state also notifies a ListViewAdapter. getAdapter() is cast to
 * ListViewAdapter.
 */
public class MultipleSelectListView extends ListView {
	/**
	 * When true, the next restore is skipped once and the flag clears itself.
	 */
	public static boolean m_staticbNoRestore = false;
	public MultipleSelectListView( Context context ) {
		super( context );
	}

	public MultipleSelectListView( Context context, AttributeSet attrs ) {
		super( context, attrs, android.R.attr.listViewStyle );
	}

	@Override
	public void onRestoreInstanceState(Parcelable state){
		if(m_staticbNoRestore){
			m_staticbNoRestore = false;
			return;
		}
		super.onRestoreInstanceState(state);
		ListViewAdapter adapter = (ListViewAdapter)getAdapter();
		if(adapter != null)
			adapter.onRestoreInstanceState();
	}

	@Override
	public Parcelable onSaveInstanceState(){
		Parcelable state = super.onSaveInstanceState();
		ListViewAdapter adapter = (ListViewAdapter)getAdapter();
		if(adapter != null)
			adapter.onSaveInstanceState();
		return state;
	}
}
