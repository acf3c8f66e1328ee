// Stand-in for com.vinaygaba.rubberstamp.RubberStampPosition (RubberStamp, not served): the stamp positions the app uses.
package com.vinaygaba.rubberstamp;

public enum RubberStampPosition {
    CENTER
}
