/*
 * Holds the suspended state of `GoLiveViewModel.encryptAndUpload`. The saved fields keep that
 * function's view model, callback, snapshot and flag between suspensions. When resumed, it records
 * the result, marks the label and calls the function again with itself.
 */
package app.media;

import app.data.Snapshot;

import continuations.ContinuationImpl;
import functions.UnaryFunction;

public final class SetupContinuation extends ContinuationImpl {
    public GoLiveViewModel savedViewModel;
    public UnaryFunction savedCallback;
    public Snapshot savedSnapshot;
    public boolean savedFlag;
    public Object result;
    public int label;
    public final GoLiveViewModel owner;

    public SetupContinuation(GoLiveViewModel owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        // Nulls are passed for the other arguments because the resumed function takes its values
        // from this continuation's saved fields.
        return GoLiveViewModel.encryptAndUpload(owner, null, null, this);
    }
}
