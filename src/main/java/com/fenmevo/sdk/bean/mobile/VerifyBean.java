package com.fenmevo.sdk.bean.mobile;

import com.fenmevo.sdk.bean.BaseBean;

/**
 * Reply of the willingness-check query.
 */
public class VerifyBean extends BaseBean {
}
