package nornenia.de.samadhitraining;

/**
 * Calls used while recording a measurement; load comes from IDataHandlerBase.
 */
interface IDataHandlerMeasure extends IDataHandlerBase {
    void SetUddhacca();

    void StartMeasurement(boolean isItWIC);

    void StopMeasurement();

    void save();
}
