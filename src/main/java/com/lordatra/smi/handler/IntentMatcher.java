package com.lordatra.smi.handler;

import android.content.Intent;

public interface IntentMatcher {
    boolean matches(Intent intent);
}
