package net.torritor.aiyoutong.activity.history;

import net.torritor.aiyoutong.activity.res.ResDetailActivity;

/**
 * 校园历史详情：网页显示条目的content地址
 */
public class HistoryDetailActivity extends ResDetailActivity {
}
