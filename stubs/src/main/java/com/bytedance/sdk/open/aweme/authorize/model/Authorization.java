package com.bytedance.sdk.open.aweme.authorize.model;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

/**
 * Stand-in for the Douyin open SDK (a sign-in service, not rebuilt): the authorization request
 * and its answer.
 */
public class Authorization {

    public static class Request extends BaseReq {

        public String scope;

        public String state;

        /**
         * Class name of the caller's activity that receives the answer.
         */
        public String callerLocalEntry;
    }

    public static class Response extends BaseResp {

        public String authCode;

        public String state;

        public String grantedPermissions;

        @Override
        public int getType() {
            return 2;
        }
    }
}
