/*
 * Holds the integer result codes that network tasks compare outcomes against, alongside those
 * inherited from ResultCode. The values are plain Int constants, so two names sharing a number
 * cannot be told apart at runtime.
 */
package com.master.sweeper.network

import com.garvaro.ResultCode

object NetworkResultCode: ResultCode() {
    const val FAILED = 0
    const val SUCCESS = 1
    const val NO_AUTHORIZATION = 3
    const val SIGNATURE_HAS_EXPIRED = 2
    /**
     * BaseNetworkTask reports this one code for no-network, protocol, URL, timeout, interruption
     * and gateway failures alike.
     */
    const val NO_INTERNET_CONNECTION = 12
    /**
     * Lies far outside the other values here, 10000 against a highest of 706 elsewhere.
     */
    const val PARSE_JSON_FAILED = 10000
    const val SIGNED_IN_ANOTHER_DEVICE = 300
    const val NOT_LOGGED_IN: Int = 301
    const val ALREADY_IN_TRANSACTION_WHEN_LOGIN = 302
    const val VERSION_NO_EXIST: Int = 501
    /**
     * Has the same value, 406, as COINS_EXCEED_LIMIT; in a when over both, only the branch listed
     * first can ever match.
     */
    const val PRICE_IS_TOO_HIGH: Int = 406
    const val INSUFFICIENT_CREDIT:Int = 409

    // Other Error Code //

    const val REGISTER_EMAIL_REPEAT = 200
    const val EMAIL_NOT_VERIFY: Int = 201
    const val ALREADY_BIND_EMAIL: Int = 202
    const val ALREADY_BIND_THIRD: Int = 203
    const val EMAIL_NOT_REGISTERED: Int = 204
    const val EMAIL_AND_PASSWORD_NOT_MATCH: Int = 205

    const val ALBUM_NOT_EXIST: Int = 100
    const val EPISODE_NOT_EXIST: Int = 102
    const val COMMENT_NOT_EXIST: Int = 103
    const val WISH_NOT_EXIST: Int = 104
    const val USER_NOT_EXIST: Int = 105
    const val FOLLOW_YOURSELF: Int = 106
    const val ALBUM_NOT_OWN_EPISODE: Int = 107
    const val USER_NOT_OWN_WISH: Int = 109
    const val ALBUM_UNDER_APPROVAL: Int = 110
    const val GENRE_NOT_EXIST: Int = 111
    const val TAG_NOT_EXIST: Int = 112
    const val EPISODE_UNDER_APPROVAL: Int = 108

    const val USER_REWARDS_NOT_ENOUGH = 403
    const val USER_COINS_NOT_ENOUGH = 404
    const val PRODUCT_IS_FREE = 405

    const val CURRENT_PASSWORD_IS_WRONG: Int = 303

    const val ALREADY_IN_TRANSACTION: Int = 601

    // -- Start Related to Third Party Payment -- // 
    const val TRANSACTION_ALREADY_FINISH_RIGHT: Int = 602 // 支付成功但已被其他机制成功回调并完成
    const val TRANSACTION_ALREADY_FINISH_WRONG: Int = 603 // 支付成功但已被其他机制申诉并裁定为失败订单
    const val THIRD_PAY_CONFIRM_FAILED = 604
    // -- End Related to Third Party Payment -- // 

    const val PRODUCT_ID_WRONG = 402
    const val REPEAT_PURCHASE_SUBSCRIPTION: Int = 703
    const val NO_ACTIVE_SUBSCRIPTION_SESSION: Int = 705
    const val LATEST_EXPIRE_SMALL_THAN_NOW: Int = 704
    const val ALREADY_HAVE_USED_TRIAL: Int = 706

    const val ALREADY_HAVE_ACCOUNT = 208
    const val COINS_EXCEED_LIMIT = 406
    const val DAILY_WITHDRAW_REWARDS_EXCEED_LIMIT= 411
}
