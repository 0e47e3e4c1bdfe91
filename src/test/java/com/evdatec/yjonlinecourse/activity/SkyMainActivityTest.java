/*
 * Tests the home screen reached through a log-in: the shown name, the target and extras of each
 * tile, and how the user's acl enables tiles, picks their images and blocks taps with a toast.
 * tapTile clicks and checks with SkyLiveActivityTest.opened. TILES, IMGS and UN are parallel
 * arrays in one tile order that aclRules walks by index.
 */
package com.evdatec.yjonlinecourse.activity;

import static com.evdatec.yjonlinecourse.activity.SkyLiveActivityTest.opened;
import static com.evdatec.yjonlinecourse.activity.SkyLiveActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evdatec.yjonlinecourse.R;
import com.evdatec.yjonlinecourse.bean.UserInfo;
import com.evdatec.yjonlinecourse.testutil.PlatformTest;
import com.evdatec.yjonlinecourse.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The home screen's name and its six tiles gated by the user's acl. */
public class SkyMainActivityTest extends PlatformTest {
    /**
     * Order dxb, zbkt, yjt, wlzy, zyfd, gywk; aclRules treats the first four as allowed for the
     * student.
     */
    static final int[] TILES = {R.id.skymain_dxb_ll, R.id.skymain_zbkt_ll, R.id.skymain_yjt_ll,
            R.id.skymain_wlzy_ll, R.id.skymain_zyfd_ll, R.id.skymain_gywk_ll};
    static final int[] IMGS = {R.id.skymain_dxb_img, R.id.skymain_zbkt_img, R.id.skymain_yjt_img,
            R.id.skymain_wlzy_img, R.id.skymain_zyfd_img, R.id.skymain_gywk_img};
    /**
     * A tile whose image was created from its UN entry is drawn as not allowed.
     */
    static final int[] UN = {R.mipmap.new_dxb_un, R.mipmap.new_zbkt_un, R.mipmap.new_yjt_un,
            R.mipmap.new_wlzy_un, R.mipmap.new_zyfd_un, R.mipmap.new_gywk_un};

    static SkyMainActivity home(String user) {
        return next(logIn(user, PASSWORD), SkyMainActivity.class);
    }

    /** Taps a tile and returns what it started, checked to be target (null: nothing). */
    static Intent tapTile(SkyMainActivity h, int id, Class<?> target) {
        click(h.findViewById(id));
        return opened(h, target);
    }

    static void assertPage(SkyMainActivity h, int tile, String title, String route) {
        Intent i = tapTile(h, tile, SkyBrowserXmActivity.class);
        assertEquals(title, i.getStringExtra("title"));
        // Token, a slash, "#/" and the route, the same form as mobile in SkyBrowserXmActivityTest.
        assertEquals(Constant.platformUrl + "?platform=mobile&logintoken=" + Constant.TOKEN + "/#/" + route,
                i.getStringExtra("weburl"));
    }

    @Test
    public void eachTileOpensItsTarget() {
        // A second seed account whose every tile opens.
        SkyMainActivity h = home("zhouyu");
        assertEquals("zhouyu", ((TextView) h.findViewById(R.id.skymain_name_tv)).getText().toString());
        // A non-empty token after log-in makes the URL checks below meaningful.
        assertFalse(Constant.TOKEN.isEmpty());
        assertPage(h, R.id.skymain_dxb_ll, "导学本", "st-guide/list");
        assertPage(h, R.id.skymain_wlzy_ll, "网络作业", "st-work/list");
        assertPage(h, R.id.skymain_zyfd_ll, "作业辅导", "st-coach/list");
        Intent i = tapTile(h, R.id.skymain_gywk_ll, SkyBrowserXmActivity.class);
        assertEquals("公益微课", i.getStringExtra("title"));
        // The public course page uses https and carries no token.
        assertTrue(i.getStringExtra("weburl").startsWith("https://") && !i.getStringExtra("weburl").contains("logintoken"));
        tapTile(h, R.id.skymain_zbkt_ll, SkyLiveActivity.class);
        tapTile(h, R.id.skymain_yjt_ll, YJTActivity.class);
        tapTile(h, R.id.skymain_role_ll, SelfInfoActivity.class);
    }

    @Test
    public void aclRules() {
        // The seed's student lacks coach_tea (zyfd) and quality_course_tea (gywk).
        SkyMainActivity h = home(STUDENT);
        for (int t = 0; t < 6; t++) {
            // Indices 0 to 3 are allowed; 4 and 5 (zyfd, gywk) are not.
            boolean allowed = t < 4;
            View tile = h.findViewById(TILES[t]);
            assertEquals(allowed, tile.isEnabled());
            // getCreatedFromResId gives the drawable resource the background was made from.
            int from = shadowOf(h.findViewById(IMGS[t]).getBackground()).getCreatedFromResId();
            assertEquals(allowed, from != UN[t]);
            if (!allowed) {
                // A blocked tile starts nothing and shows the no-permission toast.
                tapTile(h, TILES[t], null);
                assertEquals("您没有使用该功能的权限", toast());
            }
        }
        // No acl at all allows every tile.
        UserInfo.getUserInfo().setAuthString(null);
        // Built anew because the acl is read from the static UserInfo when the screen is set up.
        h = Robolectric.buildActivity(SkyMainActivity.class).setup().get();
        for (int t = 0; t < 6; t++) assertTrue(h.findViewById(TILES[t]).isEnabled());
        // gywk, blocked for the student above, now opens.
        tapTile(h, R.id.skymain_gywk_ll, SkyBrowserXmActivity.class);
    }
}
