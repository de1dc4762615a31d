// Stands in for the ZGJ seal-machine SDK's stamping listener (com.shjysoft.zgj); every String is the
// machine's JSON answer {content, errorCode, status}.
package com.shjysoft.zgj.listen;

public interface UseSealListen {
    void autoStamp(String json);

    void autoLoction(String json);

    void automaticMove(String json);

    void automaticStatic(String json);

    void handBack(int sealStatus, String json);

    void sealIllegalUse(String json);

    void tiltGive(String json);
}
