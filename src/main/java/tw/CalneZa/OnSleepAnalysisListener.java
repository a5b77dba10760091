/*
 * Callback that SleepAnalysis invokes once after all pending ranges are processed.
 */
package tw.CalneZa;

interface OnSleepAnalysisListener {
    public void onAnalysisFinish();
}
