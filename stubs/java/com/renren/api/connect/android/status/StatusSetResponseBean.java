// Stand-in for the Renren connect SDK's status response (com.renren.api.connect.android.status.StatusSetResponseBean).
package com.renren.api.connect.android.status;

public class StatusSetResponseBean {
}
