// Stands in for the hosts' addresses: points every server setting of the app and the SDK at a
// running StandInServer (the paramObj URLs come from StandInServer.pageUrls()).
package standin.server;

import android.content.Context;

import com.dratetro.DigitalTrust.BaseSetting;
import com.dratetro.DigitalTrust.Common;
import com.dratetro.DigitalTrust.utils.WisdomSharedPreferencesTools;

public class StandInSettings {

    public static void pointAt(Context context, StandInServer server) {
        String url = server.url();
        WisdomSharedPreferencesTools.saveStorage(context, "baseUrl", url);
        WisdomSharedPreferencesTools.saveStorage(context, "ipConfig", url + "/app/#/pages/login/login");
        Common.serverUrl = url + "/yxd";
        BaseSetting.updateHost = url;
        // the app registers itself with the SDK under Common's key; the cloud knows that app
        server.addApp(Common.appId, Common.appSecret);
    }
}
