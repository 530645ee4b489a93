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
	 * When true, the next restore that finds an adapter (MainActivity's, in onResume) is skipped
	 * once and the flag clears itself. The window's restore after a rotation comes before any
	 * adapter is set: it goes through to the superclass and leaves the flag.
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
		if(m_staticbNoRestore && getAdapter() != null){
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
