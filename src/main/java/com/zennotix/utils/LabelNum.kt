package com.zennotix.utils

enum class LabelNum(val num: Int) {
    MALE(0),//男士列表
    FEMALE(1),//女士列表
    POPULAR(2),//热门推荐
    MATCH(3),
    NEW_FRIENDS(4),//最新加入
    NEARBY(5),//附近的人
    SEARCH(6),//搜索
    PROFILE(7),//帐户管理
    CHAT(8),//聊天
    WATCH_ME(9),//看过我列表
    FAVORITE(10),//我喜欢列表
    BLOCK_LIST(11),//我的黑名单列表
    ACTIVITY(12),//我参与的活动列表
    HIGHLIGHT(13),//精彩活动
    SERVICE(14),//个人服务
    AUTH(15),//个人认证
    NEWS(16),//系统通知
    BENEFIT(17)
}
