/*
 * Data handler operations for the main list: delete an entry by index, get entries as text, save.
 */
package nornenia.de.samadhitraining;

interface IDataHandlerMain extends IDataHandlerBase {
    void DeleteItem(int nIndex);

    String[] getDataAsStringArray(boolean bUseLastOnly);

    void save();
}
