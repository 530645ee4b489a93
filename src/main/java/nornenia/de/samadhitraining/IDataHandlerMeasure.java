/*
 * Data handler operations for measuring: StartMeasurement, StopMeasurement, SetUddhacca and save.
 */
package nornenia.de.samadhitraining;

interface IDataHandlerMeasure extends IDataHandlerBase {
    void SetUddhacca();

    void StartMeasurement(boolean bIncreaseCounter);

    void StopMeasurement();

    void save();
}
