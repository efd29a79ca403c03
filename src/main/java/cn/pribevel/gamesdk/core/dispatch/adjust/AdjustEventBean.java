/*
 * Turns a JSON object string into eight optional string fields, each read from one fixed
 * snake_case key, and prints them back for logging. Callers read the public fields directly after
 * parse; a field whose key is not found stays null.
 */
package cn.pribevel.gamesdk.core.dispatch.adjust;

import android.text.TextUtils;

import cn.pribevel.support.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjustEventBean {

    public String eventActivities;
    public String eventLoginSuccess;
    public String eventUserRegister;
    public String eventChargeSuccess;
    public String eventRoleCreate;
    public String eventRoleLauncher;
    public String eventCompleteFirstLoading;
    public String eventCompleteSecondLoading;


    /**
     * Returns null for null or empty input. Otherwise the bean exists before parsing starts. A
     * string that is not valid JSON therefore still yields a bean with every field null. A
     * JSONException raised partway keeps the fields already set. For example,
     * {"event_role_create":"abc"} gives eventRoleCreate "abc" and seven null fields.
     */
    public static AdjustEventBean parse(String json) {
        AdjustEventBean result = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                result = new AdjustEventBean();
                JSONObject jsonObject = new JSONObject(json);
                // Each key is checked first because getString throws JSONException when the name
                // is absent.
                if (JsonUtils.hasJsonKey(jsonObject, "event_activities")) {
                    result.eventActivities = jsonObject.getString("event_activities");
                }
                if (JsonUtils.hasJsonKey(jsonObject, "event_login_success")) {
                    result.eventLoginSuccess = jsonObject.getString("event_login_success");
                }
                if (JsonUtils.hasJsonKey(jsonObject, "event_user_register")) {
                    result.eventUserRegister = jsonObject.getString("event_user_register");
                }
                if (JsonUtils.hasJsonKey(jsonObject, "event_charge_success")) {
                    result.eventChargeSuccess = jsonObject.getString("event_charge_success");
                }
                if (JsonUtils.hasJsonKey(jsonObject, "event_role_create")) {
                    result.eventRoleCreate = jsonObject.getString("event_role_create");
                }
                if (JsonUtils.hasJsonKey(jsonObject, "event_role_launcher")) {
                    result.eventRoleLauncher = jsonObject.getString("event_role_launcher");
                }
                // The JSON keys use "1st" and "2nd", while the field names spell out First and
                // Second.
                if (JsonUtils.hasJsonKey(jsonObject, "event_complete_1st_loading")) {
                    result.eventCompleteFirstLoading = jsonObject.getString("event_complete_1st_loading");
                }
                if (JsonUtils.hasJsonKey(jsonObject, "event_complete_2nd_loading")) {
                    result.eventCompleteSecondLoading = jsonObject.getString("event_complete_2nd_loading");
                }

            } catch (JSONException e) {
                // The exception is only printed, so callers cannot tell a full parse from a
                // partial one.
                e.printStackTrace();
            }
        }
        return result;
    }


    @Override
    public String toString() {
        // A null field prints as the word null inside the quotes, e.g. eventRoleCreate='null'.
        return "AdjustEventBean{" +
                "eventActivities='" + eventActivities + '\'' +
                ", eventLoginSuccess='" + eventLoginSuccess + '\'' +
                ", eventUserRegister='" + eventUserRegister + '\'' +
                ", eventChargeSuccess='" + eventChargeSuccess + '\'' +
                ", eventRoleCreate='" + eventRoleCreate + '\'' +
                ", eventRoleLauncher='" + eventRoleLauncher + '\'' +
                ", eventCompleteFristLoading='" + eventCompleteFirstLoading + '\'' +
                ", eventCompleteSecondLoading='" + eventCompleteSecondLoading + '\'' +
                '}';
    }
}
