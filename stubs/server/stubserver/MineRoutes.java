// Part of the stand-in server for the app's backend; tests and the start command run it on 127.0.0.1.
package stubserver;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/** The mine tab's endpoints: system notices, file upload, profile changes, app version, invites. */
class MineRoutes {
    static void register(StubServer s) {
        // Newest first; readFlag as seen by the caller.
        s.route("GET", "notice/system/list", c -> {
            State.User u = c.userOrNull();
            List<State.Notice> all = c.state().systemNotices.stream()
                    .sorted(Comparator.comparing((State.Notice n) -> n.sendTime).reversed())
                    .collect(Collectors.toList());
            return c.page(all).stream().map(n -> n.info(u)).collect(Collectors.toList());
        });
        s.route("POST", "notice/system/{msgId}/read", c -> {
            State.User u = c.user();
            State.Notice n = c.state().systemNotices.stream()
                    .filter(x -> Objects.equals(x.id, c.path("msgId"))).findFirst()
                    .orElseThrow(() -> new ApiException(ApiException.BAD_REQUEST, "公告不存在"));
            if (!n.readBy.contains(u.id)) {
                n.readBy.add(u.id);
            }
            return null;
        });
        // Keeps the bytes and answers the URL they are served at.
        s.route("POST", "file/upload", c -> {
            c.user();
            Call.Part part = c.file("file");
            if (part == null || part.bytes.length == 0) {
                throw new ApiException(ApiException.BAD_REQUEST, "上传文件为空");
            }
            String name = part.filename == null ? "" : part.filename;
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
            return c.server().putFile("upload" + c.state().newId() + ext, part.bytes);
        });
        s.route("POST", "user/modify/avatar", c -> {
            State.User u = c.user();
            String avatar = c.body("avatar");
            if (avatar == null || avatar.isEmpty()) {
                throw new ApiException(ApiException.BAD_REQUEST, "头像不能为空");
            }
            u.avatar = avatar;
            return null;
        });
        s.route("POST", "user/modify/nickname/v2", c -> {
            State.User u = c.user();
            String nickName = c.body("nickName") == null ? "" : c.body("nickName").trim();
            if (nickName.isEmpty()) {
                throw new ApiException(ApiException.BAD_REQUEST, "昵称不能为空");
            }
            if (nickName.codePointCount(0, nickName.length()) > 12) {
                throw new ApiException(ApiException.BAD_REQUEST, "昵称最多12个字");
            }
            u.nickName = nickName;
            return null;
        });
        s.route("GET", "version/app", c -> c.state().appVersion);
        // The users whose inviter is the caller.
        s.route("GET", "user/invite/record", c -> {
            State.User u = c.user();
            List<Map<String, Object>> list = c.state().users.stream()
                    .filter(x -> Objects.equals(x.inviterId, u.id))
                    .map(x -> {
                        Map<String, Object> row = new HashMap<>();
                        row.put("avatar", x.avatar);
                        row.put("nickName", x.nickName);
                        row.put("mobile", mask(x.mobile));
                        row.put("identityStatus", x.identityStatus);
                        return row;
                    }).collect(Collectors.toList());
            Map<String, Object> record = new HashMap<>();
            record.put("inviteCount", list.size());
            record.put("inviteInfoDtoList", list);
            return record;
        });
    }

    /** 13800000002 -> 138****0002. */
    private static String mask(String mobile) {
        return mobile == null || mobile.length() < 11 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(7);
    }
}
