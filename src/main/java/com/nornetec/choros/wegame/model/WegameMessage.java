/*
 * Lists the result codes for WeGame operations: purchase, item use, asset query, leaderboard
 * update, thread suspend and resume, and DLC list, install and uninstall. It also has generic OK
 * and ERROR codes and a communication failure code. Declaration order fixes each constant's
 * ordinal.
 */
package com.nornetec.choros.wegame.model;

public enum WegameMessage {

    WEGAME_OK,
    WEGAME_ERROR,
    WEGAME_PURCHASE_OK,//                             购买成功
    WEGAME_PURCHASE_CANCEL,//                         购买取消
    WEGAME_PURCHASE_ERROR,//                          购买失败
    WEGAME_PURCHASE_TIMEOUT,//                        购买超时
    WEGAME_PURCHASE_REFUSED,//                        拒绝购买
    WEGAME_USEITEM_OK,//                              使用道具成功
    WEGAME_USEITEM_ERROR,//                           使用道具失败
    WEGAME_USEITEM_NOTNOCESSARY,//                    没必要使用
    WEGAME_USEITEM_REFUSED,//                         拒绝使用
    WEGAME_USEITEM_TIMEOUT,//                         使用道具超时
    WEGAME_ASSET_OK,//                                查询资产成功
    WEGAME_ASSET_ERROR,//                             查询资产错误
    WEGAME_ASSET_TIMEOUT,//                           查询资产超时
    WEGAME_UPDATE_LEADERBOARD_OK,//                   更新分数到排行榜成功
    WEGAME_UPDATE_LEADERBOARD_ERROR,//                更新分数到排行榜失败
    WEGAME_RESUMEWEGAMETHREADS_OK,//                  唤醒WeGame子线程成功
    WEGAME_RESUMEWEGAMETHREADS_ERROR,//               唤醒WeGame子线程失败
    WEGAME_SUSPENDWEGAMETHREADS_OK,//                 挂起WeGame子线程成功
    WEGAME_SUSPENDWEGAMETHREADS_ERROR,//              挂起WeGame线程失败
	/**
	 * Outcome codes for DLC list, install and uninstall requests, in OK and ERROR pairs.
	 */
	WEGAME_DLCLIST_OK,
	WEGAME_DLCLIST_ERROR,
	WEGAME_DLCINSTALL_OK,
	WEGAME_DLCINSTALL_ERROR,
	WEGAME_DLCUNINSTALL_OK,
	WEGAME_DLCUNINSTALL_ERROR,
    WEGAME_SERVER_ERROR//                             通讯失败
}
