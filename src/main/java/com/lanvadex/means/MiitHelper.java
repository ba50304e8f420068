/*
 * Requests the device OAID from the mdid SDK and hands it to a caller-supplied AppIdsUpdater.
 * getDeviceIds starts the SDK with this object as listener and logs the returned code. The SDK
 * then calls OnSupport, which forwards the OAID when a supplier is given.
 */
package com.lanvadex.means;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MiitHelper implements IIdentifierListener {

    //返回参数接口
    public interface AppIdsUpdater {
        void OnIdsAvalid(String oaid);
    }

    private AppIdsUpdater _listener;
    public MiitHelper(AppIdsUpdater callback)
    {
        _listener = callback;
    }

    public void getDeviceIds(Context cxt) {
        int result = CallFromReflect(cxt);

        // 初始化返回的错误码
        if (result == 1008612)
            Log.e("ErrorCode", "Device Not Support");
        else if (result == 1008613) {
            Log.e("ErrorCode", "Load Config File ERROR");
        } else if (result == 1008611) {
            Log.e("ErrorCode", "Manufacturer not Support");
        } else if (result == 1008614) {
            Log.e("ErrorCode", "Result Delay");
        } else if (result == 1008615) {
            Log.e("ErrorCode", "Reflect Error");
        }

        // The raw code is always logged, including codes that none of the branches above match.
        Log.e(getClass().getSimpleName(), "return value: " + result);
    }

    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    private int DirectCall(Context cxt) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(cxt, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // isSupport is not checked. A null supplier delivers nothing; otherwise whatever getOAID
        // returns is forwarded to the listener.
        if (supplier == null) {
            return;
        }

        String oaid = supplier.getOAID();

        if (_listener != null)
        {
            _listener.OnIdsAvalid(oaid);
        }
    }
}
