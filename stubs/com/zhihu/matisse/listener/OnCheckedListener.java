// Stand-in for Matisse's "original size" check listener (com.zhihu.matisse).
package com.zhihu.matisse.listener;

public interface OnCheckedListener {

    void onCheck(boolean isChecked);
}
