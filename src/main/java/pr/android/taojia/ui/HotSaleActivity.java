/*
 * Declares an activity with no members of its own, so all its behaviour comes from BaseActivity.
 */
package pr.android.taojia.ui;

public class HotSaleActivity extends BaseActivity {
}
