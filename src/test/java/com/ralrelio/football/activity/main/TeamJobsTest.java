/*
 * Drives the team screens end to end under Robolectric: each test logs a user in, seeds rows into
 * the backend tables inherited from Jobs, opens activities with the intents the app itself builds,
 * and checks both the views and the rows left in backend. Screens are chained by hand. An intent
 * taken from one activity's started-activity queue is opened as the next activity, and that
 * activity's result code and intent are handed back with receiveResult, so the steps open, act,
 * then deliver the result must stay in that order. Some tests switch users with login partway
 * through to see one team from the captain's side and from an outsider's side.
 */
package com.ralrelio.football.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrelio.football.Jobs;
import com.ralrelio.football.R;
import com.ralrelio.football.activity.map.SearchAroundCourseActivity;
import com.ralrelio.football.activity.match.TeamDataActivity;
import com.ralrelio.football.activity.personal.ScheduleActivity;
import com.ralrelio.football.activity.team.EditGroupInformationActivity;
import com.ralrelio.football.activity.team.GroupManagementActivity;
import com.ralrelio.football.utils.Tools;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.Backend;
import stubserver.FileStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The team jobs, each run from its screen against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest extends Jobs {

    /** Job 1: the team screen with no extras (my teams, create) and for one team by role. */
    @Test
    public void teamScreenInEachMode() {
        // The captain has no team yet, so the screen built without extras must show the no-team
        // toast and offer team creation in its title button.
        Map<String, Object> captain = user("队长甲");
        login(captain);
        ActivityController<TeamActivity> mine = Robolectric.buildActivity(TeamActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeamActivity.class)).setup();
        until(() -> "你还没有球队，请先创建球队".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("创建球队", text(mine.get(), R.id.tv_title_right));
        click(mine.get().findViewById(R.id.tv_title_right));
        // In create mode the started TeamDataActivity intent carries no team_id, which is how the
        // form tells creating apart from editing.
        assertEquals(null, started(TeamDataActivity.class).getStringExtra("team_id"));

        // The team is inserted after the screen is already up, so nothing shows until the pause
        // and resume on the next line make the screen reload.
        String teamId = team("晨风队", captain.get("uid"));
        mine.pause().resume();
        RecyclerView list = (RecyclerView) mine.get().findViewById(R.id.recyclerview);
        until(() -> list.getAdapter().getItemCount() == 1);
        // A RecyclerView creates no view holders until it is measured and laid out, and
        // findViewHolderForAdapterPosition would return null without these two calls.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("晨风队", text(card, R.id.tv_team_name));
        click(card);
        // Clicking a card opens TeamActivity again, this time for that one team through its
        // team_id extra.
        Intent teamIntent = started(TeamActivity.class);
        assertEquals(teamId, teamIntent.getStringExtra("team_id"));

        TeamActivity team = open(TeamActivity.class, teamIntent);
        until(() -> "晨风队".equals(text(team, R.id.tv_team_name)));
        // The area text is followed by the member count, which is 1 here because the captain is
        // the only member.
        assertEquals("黄浦区  1人", text(team, R.id.tv_team_area));
        assertTrue(text(team, R.id.tv_team_info).contains("赛制：7人制"));
        // For the captain the title button reads '编辑' (edit), the members entry is shown, and the
        // apply and follow buttons are hidden.
        assertEquals("编辑", text(team, R.id.tv_title_right));
        assertEquals(View.VISIBLE, team.findViewById(R.id.tv_members).getVisibility());
        assertEquals(View.GONE, team.findViewById(R.id.tv_apply).getVisibility());
        assertEquals(View.GONE, team.findViewById(R.id.tv_follow).getVisibility());
        click(team.findViewById(R.id.tv_schedule));
        Intent schedule = started(ScheduleActivity.class);
        // The schedule screen is opened with type 1, the team id and the viewer's role, so it can
        // show the team's schedule with captain rights.
        assertEquals(1, schedule.getIntExtra("type", 0));
        assertEquals(teamId, schedule.getStringExtra("team_id"));
        assertEquals("队长", schedule.getStringExtra("team_role"));
        click(team.findViewById(R.id.tv_members));
        Intent members = started(GroupManagementActivity.class);
        assertEquals("晨风队", members.getStringExtra("team_name"));
        assertEquals("队长", members.getStringExtra("team_role"));
        click(team.findViewById(R.id.tv_title_right));
        assertEquals(teamId, started(TeamDataActivity.class).getStringExtra("team_id"));

        // another user, from an order's "查看日程" (hide_apply): follow but no apply
        login(user("路人乙"));
        // The extras match what an order's schedule link sends; with hide_apply set, the outsider
        // sees follow but neither apply, members nor edit.
        Intent fromOrder = new Intent(RuntimeEnvironment.getApplication(), TeamActivity.class)
                .putExtra("isTeam", true).putExtra("hide_apply", true).putExtra("team_id", teamId);
        TeamActivity other = open(TeamActivity.class, fromOrder);
        until(() -> "晨风队".equals(text(other, R.id.tv_team_name)));
        assertEquals(View.VISIBLE, other.findViewById(R.id.tv_follow).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.tv_apply).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.tv_members).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.tv_title_right).getVisibility());
    }

    /** Job 2: create a team (logo by camera then crop, pickers, home court from the court picker) → its captain sees it. */
    @Test
    public void createTeam() throws Exception {
        Map<String, Object> me = user("创建者");
        login(me);
        ActivityController<TeamActivity> mine = Robolectric.buildActivity(TeamActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeamActivity.class)).setup();
        click(mine.get().findViewById(R.id.tv_title_right));
        ShadowActivity.IntentForResult create = shadowOf(mine.get()).getNextStartedActivityForResult();
        TeamDataActivity form = open(TeamDataActivity.class, create.intent);
        assertEquals("创建球队", text(form, R.id.tv_title));
        type(form, R.id.et_team_data_name, "旭日队");

        // logo: the camera writes its photo where asked, the crop app answers with the cropped file
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        click(form.findViewById(R.id.ll_team_logo));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo));
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo is written to the file path given in EXTRA_OUTPUT, because the reply on the
        // next line carries no uri and the form has to read the file it asked for.
        write(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, new Intent()); // a camera answering no uri
        ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop request must use the very uri the camera was given, which shows the form fell
        // back to its own output file when the camera reply was empty.
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
        // a crop app that answers without the picture leaves the form as it was
        shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("outputFormat", "JPEG"));
        // A crop reply with only an outputFormat extra and no data uri must leave the form open
        // and unchanged, ready for the real crop reply below.
        assertFalse(form.isFinishing());
        File cropped = new File(Tools.getCachePath(), "cropped.jpg");
        write(cropped);
        // The cropped file is placed in the app cache path and sent back as the reply's data uri;
        // this becomes the logo that is uploaded on submit.
        shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cropped)));

        wheel(form, R.id.tv_team_data_area);
        wheel(form, R.id.tv_establish_time);
        wheel(form, R.id.tv_team_data_type);
        wheel(form, R.id.tv_match_regulation);
        wheel(form, R.id.tv_regularly_time);
        // Turning the switch on is what stores is_recruit as "1" in the saved team.
        click(form.findViewById(R.id.iv_switch));
        type(form, R.id.et_team_notice, "每周六下午踢球");

        // home court: the court picker only hands back the place it shows
        click(form.findViewById(R.id.tv_course_name));
        ShadowActivity.IntentForResult court = shadowOf(form).getNextStartedActivityForResult();
        // The form asks the court picker with isCreate false, so the picker returns the shown
        // place and creates no court on the server.
        assertFalse(court.intent.getBooleanExtra("isCreate", true));
        SearchAroundCourseActivity picker = open(SearchAroundCourseActivity.class, court.intent);
        until(() -> text(picker, R.id.tv_course_name).length() > 0);
        String place = text(picker, R.id.tv_course_name);
        click(picker.findViewById(R.id.iv_ok));
        // The picker's own result code and intent are handed back to the form, just as the system
        // would on return.
        shadowOf(form).receiveResult(court.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(place, text(form, R.id.tv_course_name));

        tap(form, R.id.bt_next);
        until(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Map<String, Object> team = backend.find("teams", "name", "旭日队");
        // The founding date defaults to today and is stored as yyyy/MM/dd, so the expected value
        // is formatted the same way, for example 2024/03/09 for a run on that day.
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        assertEquals(Arrays.asList("黄浦区", today, "业余球队", "3", "工作日白天", "1", place, "每周六下午踢球"),
                Arrays.asList(team.get("area"), team.get("found_time"), team.get("type"), team.get("match_number"),
                        team.get("resident_time"), team.get("is_recruit"), team.get("location"), team.get("notice")));
        // Latitude above 30 and longitude above 120 confirm the coordinates came from the picked
        // place rather than being left at zero.
        assertTrue(Double.parseDouble("" + team.get("latitude")) > 30 && Double.parseDouble("" + team.get("longitude")) > 120);
        // The logo field must hold a URL under FileStore.URL, which shows the cropped picture was
        // uploaded and not kept as a local path.
        assertTrue(("" + team.get("logo")).startsWith(FileStore.URL));
        // Creating a team also writes a member row giving the creator the captain role.
        assertEquals("队长", backend.filter("members", m -> team.get("team_id").equals(m.get("team_id"))).get(0).get("role"));

        // A null data intent is enough here, since the list screen only needs RESULT_OK and
        // reloads on resume.
        shadowOf(mine.get()).receiveResult(create.intent, Activity.RESULT_OK, null);
        mine.pause().resume();
        RecyclerView list = (RecyclerView) mine.get().findViewById(R.id.recyclerview);
        until(() -> list.getAdapter().getItemCount() == 1);
    }

    /** Job 3: the captain edits the team (GET_TEAM_INFO fills the form → MODIFY_TEAM), then disbands it and the team screen leaves. */
    @Test
    public void editAndDisbandTeam() throws Exception {
        Map<String, Object> captain = user("队长丙");
        login(captain);
        String teamId = team("飞鹰队", captain.get("uid"));
        // A 64×64 PNG is stored as the team logo so the edit form has a real image to download
        // when it loads.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
        backend.find("teams", "team_id", teamId).put("logo", Backend.store(png.toByteArray(), "logo.png"));
        ActivityController<TeamActivity> controller = Robolectric.buildActivity(TeamActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), TeamActivity.class).putExtra("isTeam", true).putExtra("team_id", teamId)).setup();
        TeamActivity screen = controller.get();
        until(() -> "编辑".equals(text(screen, R.id.tv_title_right)));

        click(screen.findViewById(R.id.tv_title_right));
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        File cache = new File(Tools.getCachePath());
        // The number of cache files is taken before the form opens; a larger count later shows the
        // logo download finished.
        int cached = cache.list().length;
        TeamDataActivity form = open(TeamDataActivity.class, edit.intent);
        assertEquals("编辑球队", text(form, R.id.tv_title));
        until(() -> "飞鹰队".equals(text(form, R.id.et_team_data_name)) && cache.list().length > cached);
        // The edit form's logo file is already in the cache here, yet the fresh form must still
        // reject submission with the empty-logo toast.
        TeamDataActivity fresh = open(TeamDataActivity.class, null); // a create form opened meanwhile has no logo yet
        type(fresh, R.id.et_team_data_name, "新队");
        tap(fresh, R.id.bt_next);
        assertEquals("头像不能为空！", ShadowToast.getTextOfLatestToast());
        // The regulation loaded from GET_TEAM_INFO shows as '7人制' before the wheel changes it.
        assertEquals("7人制", text(form, R.id.tv_match_regulation));
        type(form, R.id.et_team_notice, "招收门将");
        wheel(form, R.id.tv_match_regulation);
        tap(form, R.id.bt_next);
        until(form::isFinishing);
        Map<String, Object> team = backend.find("teams", "team_id", teamId);
        // Notice and match_number change, while found_time and area keep the team's seeded values,
        // so editing sends the unchanged fields back intact.
        assertEquals(Arrays.asList("招收门将", "3", "2015/06/01", "黄浦区"),
                Arrays.asList(team.get("notice"), team.get("match_number"), team.get("found_time"), team.get("area")));
        // The result is delivered while the screen is paused and the screen is resumed afterwards,
        // matching the order Android uses on return, so the refresh on resume picks up the new
        // notice.
        controller.pause();
        shadowOf(screen).receiveResult(edit.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        controller.resume();
        until(() -> "招收门将".equals(text(screen, R.id.tv_team_notice)));

        click(screen.findViewById(R.id.tv_title_right));
        ShadowActivity.IntentForResult disband = shadowOf(screen).getNextStartedActivityForResult();
        TeamDataActivity again = open(TeamDataActivity.class, disband.intent);
        until(() -> "飞鹰队".equals(text(again, R.id.et_team_data_name)));
        // The title button of the edit form disbands the team after the dialog's OK; the backend
        // row must then be gone.
        tap(again, R.id.tv_title_right);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        until(again::isFinishing);
        assertEquals(null, backend.find("teams", "team_id", teamId));
        shadowOf(screen).receiveResult(disband.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        // A disband result makes the team screen finish itself, because the team it showed no
        // longer exists.
        assertTrue(screen.isFinishing());
    }

    /** Job 4: a user follows a team and applies to join it from its card; the captain sees the application. */
    @Test
    public void followAndApply() throws Exception {
        Map<String, Object> captain = user("队长丁");
        String teamId = team("雷霆队", captain.get("uid"));
        login(user("球员戊"));
        TeamActivity screen = open(TeamActivity.class, new Intent(RuntimeEnvironment.getApplication(), TeamActivity.class)
                .putExtra("isTeam", true).putExtra("team_id", teamId));
        // A stranger first sees '+关注' (follow) and '申请入队' (apply to join); each click must turn
        // its label to the done state.
        until(() -> "+关注".equals(text(screen, R.id.tv_follow)) && "申请入队".equals(text(screen, R.id.tv_apply)));
        click(screen.findViewById(R.id.tv_follow));
        until(() -> "已关注".equals(text(screen, R.id.tv_follow)));
        click(screen.findViewById(R.id.tv_apply));
        until(() -> "已申请".equals(text(screen, R.id.tv_apply)));
        // After applying, the apply button is disabled so a second application can't be sent.
        assertFalse(screen.findViewById(R.id.tv_apply).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_members).getVisibility());

        login(captain);
        TeamActivity mine = open(TeamActivity.class, new Intent(RuntimeEnvironment.getApplication(), TeamActivity.class)
                .putExtra("isTeam", true).putExtra("team_id", teamId));
        until(() -> mine.findViewById(R.id.tv_members).getVisibility() == View.VISIBLE);
        click(mine.findViewById(R.id.tv_members));
        GroupManagementActivity members = open(GroupManagementActivity.class, started(GroupManagementActivity.class));
        ListView list = (ListView) members.findViewById(R.id.listView);
        // Four rows: the pending-review header, the applicant, and the captain's header and row;
        // row 0 is the '待审核' header and row 1 the applicant.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals("待审核", text(list, 0, R.id.tv_title_tip));
        assertEquals("球员戊", text(list, 1, R.id.tv_group_name));
    }

    /** Job 5: the captain approves and rejects applicants, kicks a member, edits one and shares the invite; a member leaves. */
    @Test
    public void manageMembers() throws Exception {
        Map<String, Object> captain = user("队长己");
        String teamId = team("猎豹队", captain.get("uid"));
        Map<String, Object> approved = user("申请甲"), rejected = user("申请乙"), kicked = user("队员丙"), edited = user("队员丁");
        for (Map<String, Object> u : Arrays.asList(approved, rejected, kicked, edited)) {
            // Status "0" marks the two applicants as pending, and "1" makes the other two full
            // members.
            backend.insert("members", "team_id", teamId, "uid", u.get("uid"), "role", "队员", "status",
                    u == approved || u == rejected ? "0" : "1", "position", "中场", "number", "");
        }
        login(captain);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupManagementActivity.class)
                .putExtra("team_id", teamId).putExtra("team_name", "猎豹队").putExtra("team_role", "队长");
        GroupManagementActivity members = open(GroupManagementActivity.class, intent);
        ListView list = (ListView) members.findViewById(R.id.listView);
        // Ten rows at first: a pending section holding the two applicants first, then the captain
        // and member sections.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        assertEquals("申请甲", text(list, 1, R.id.tv_group_name));
        // getView builds a fresh row for position 1 straight from the adapter, and clicking its
        // yes button approves the first applicant.
        click(list.getAdapter().getView(1, null, list).findViewById(R.id.iv_group_team_yes));
        until(() -> "已短信通知".equals(ShadowToast.getTextOfLatestToast()) && "申请乙".equals(text(list, 1, R.id.tv_group_name)));
        // Approval sends a text message to the applicant's phone, found here in the sms table by
        // that phone number.
        assertEquals("你申请加入球队猎豹队已通过", backend.find("sms", "phone", approved.get("phone")).get("content"));
        click(list.getAdapter().getView(1, null, list).findViewById(R.id.iv_group_team_no));
        // After the rejection the pending section is gone and the approved applicant sits among
        // the members, which leaves eight rows.
        until(() -> list.getAdapter().getCount() == 8);
        assertEquals(Arrays.asList("队长", "队长己", "队员", "申请甲", "队员丙", "队员丁"), Arrays.asList(text(list, 0, R.id.tv_title_tip),
                text(list, 1, R.id.tv_group_name), text(list, 2, R.id.tv_title_tip), text(list, 3, R.id.tv_group_name),
                text(list, 5, R.id.tv_group_name), text(list, 7, R.id.tv_group_name)));

        // For the captain a member row's exit button reads '踢出' (kick); removing one member drops
        // the count by two rows, from 8 to 6.
        View kick = list.getAdapter().getView(5, null, list).findViewById(R.id.tv_group_team_exit);
        assertEquals("踢出", ((TextView) kick).getText().toString());
        click(kick);
        until(() -> list.getAdapter().getCount() == 6);
        assertEquals("成功踢出！", ShadowToast.getTextOfLatestToast());

        click(list.getAdapter().getView(5, null, list).findViewById(R.id.tv_group_team_modify));
        ShadowActivity.IntentForResult edit = shadowOf(members).getNextStartedActivityForResult();
        EditGroupInformationActivity form = open(EditGroupInformationActivity.class, edit.intent);
        assertEquals("队员丁", text(form, R.id.user_name));
        wheel(form, R.id.tv_position);
        wheel(form, R.id.tv_shirt_number);
        click(form.findViewById(R.id.ll_yes));
        click(form.findViewById(R.id.bt_edit));
        until(form::isFinishing);
        // The member list reloads on the result code alone; the row at position 5 must then show
        // the new role, position and shirt number.
        shadowOf(members).receiveResult(edit.intent, shadowOf(form).getResultCode(), null);
        until(() -> "副队长".equals(text(list, 5, R.id.tv_group_role)));
        assertEquals(Arrays.asList("前锋", "1"), Arrays.asList(text(list, 5, R.id.tv_team_position), text(list, 5, R.id.tv_group_number)));
        click(list.getAdapter().getView(5, null, list).findViewById(R.id.tv_group_team_modify));
        EditGroupInformationActivity again = open(EditGroupInformationActivity.class, shadowOf(members).getNextStartedActivityForResult().intent);
        wheel(again, R.id.tv_shirt_number, 1); // only the number: the role stays
        click(again.findViewById(R.id.bt_edit));
        until(again::isFinishing);
        assertEquals("副队长", backend.filter("members", m -> edited.get("uid").equals(m.get("uid"))).get(0).get("role"));

        click(members.findViewById(R.id.iv_title_right));
        // The share sheet's invite link must end with the JoinTeam path and this team's id.
        assertTrue(OnekeyShare.lastShown.url.endsWith("JoinTeam?team_id=" + teamId));

        // the edited member leaves the team
        login(edited);
        // putExtra changes and returns the same intent, so it now carries the role '副队长' while
        // keeping the team id and name set before.
        GroupManagementActivity own = open(GroupManagementActivity.class, intent.putExtra("team_role", "副队长"));
        ListView ownList = (ListView) own.findViewById(R.id.listView);
        until(() -> ownList.getAdapter() != null && ownList.getAdapter().getCount() == 6);
        // For the member's own row the exit button reads '退出' (leave) rather than kick, and
        // clicking it removes the member's backend row.
        View leave = ownList.getAdapter().getView(5, null, ownList).findViewById(R.id.tv_group_team_exit);
        assertEquals("退出", ((TextView) leave).getText().toString());
        click(leave);
        until(() -> ownList.getAdapter().getCount() == 4);
        assertTrue(backend.filter("members", m -> edited.get("uid").equals(m.get("uid"))).isEmpty());
    }
}
