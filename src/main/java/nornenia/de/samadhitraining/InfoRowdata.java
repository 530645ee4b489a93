/*
 * One list row: fixed "__"-separated text plus a mutable tick flag, serializable so the row list
 * can be saved.
 */
package nornenia.de.samadhitraining;

import java.io.Serializable;

public class InfoRowdata implements Serializable {
    public final String strRow;
    public boolean isChecked;

    public InfoRowdata(boolean _isChecked, String _strRow) {
        isChecked = _isChecked;
        strRow = _strRow;
    }
}
