/*
 * Common base of the data handler interfaces; load() reports its outcome as a boolean.
 */
package nornenia.de.samadhitraining;

interface IDataHandlerBase {
    boolean load();
}
