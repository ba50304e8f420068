package com.lanvadex.msdk.api.listener;

import android.os.Bundle;

/**
 * Results the SDK reports to the game; code 1 means success.
 */
public interface TgPlatFormListener {

    /**
     * A callback may get an empty Bundle, as ExitCallback does on confirm.
     */
    void InitCallback(int code, Bundle msg);

    void LoginCallback(int code, Bundle msg);

    void LoginOutCallback(int code, Bundle msg);

    void ChangeAccountCallback(int code, Bundle msg);

    /** 1 = exit confirmed, 2 = cancelled (errorMessage). */
    void ExitCallback(int code, Bundle msg);

    void payCallback(int code, Bundle msg);
}
