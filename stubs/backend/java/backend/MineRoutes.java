/*
 * Part of the backend stand-in (see Backend): the calls for the Me tab's screens: profile, green energy, invites, user management, messages.
 */
package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

public class MineRoutes {
    /** A message of the message list; userId 0 is a notice every user sees. */
    public static class Message {
        public int id;
        public String title;
        public String content;
        public long createTime;
        transient int userId;
    }

    /** One line of a user's green energy log. */
    public static class EnergyLog {
        public int energyNum;
        public long createTime;
        transient int userId;
    }

    /** What others see of a user: the referrer and the referred users. */
    public static class Person {
        public String headPic;
        public String nickName;
        public String mobile;
        public String licenseId;

        Person() {
        }

        Person(Store.User user) {
            headPic = user.headPic;
            nickName = user.nickName;
            mobile = user.mobile;
            licenseId = user.licenseId;
        }
    }

    private final Backend backend;
    public final List<Message> messages = new ArrayList<>();
    public final List<EnergyLog> energyLogs = new ArrayList<>();

    MineRoutes(Backend backend) {
        this.backend = backend;
        notice("欢迎使用净林谷", "感谢您注册净林谷。完成个人或企业认证即可成为会员，认购香榧树权。", 2024, 3, 1);
        notice("绿色能量上线", "每天可在“绿色能量”领取一份能量，领取的能量记入您的能量记录。", 2024, 3, 15);
        notice("邀请好友有奖", "好友通过您的邀请注册，并通过会员审核后，您将获得树权奖励。", 2024, 4, 2);
        addRoutes();
    }

    private void addRoutes() {
        backend.route("/user/modifyInfo", r -> {
            Store.User user = r.user();
            if (r.params.containsKey("nickName")) {
                String nickName = r.required("nickName", "请输入昵称");
                if (nickName.length() > 16) {
                    throw new Backend.ApiError("昵称不能超过16个字");
                }
                user.nickName = nickName;
            } else if (r.params.containsKey("sex")) {
                String sex = r.param("sex");
                if (!sex.equals("1") && !sex.equals("2")) {
                    throw new Backend.ApiError("请选择性别");
                }
                user.sex = Integer.parseInt(sex);
            } else if (r.params.containsKey("birth")) {
                LocalDate birth;
                try {
                    birth = LocalDate.parse(r.param("birth"));
                } catch (DateTimeParseException e) {
                    throw new Backend.ApiError("生日格式错误");
                }
                if (birth.isAfter(LocalDate.now())) {
                    throw new Backend.ApiError("生日不能晚于今天");
                }
                user.birth = birth.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            } else if (r.params.containsKey("headPic")) {
                // only an image uploaded through /file/upload
                String headPic = r.param("headPic");
                if (!backend.isUploaded(headPic)) {
                    throw new Backend.ApiError("头像图片不存在");
                }
                user.headPic = headPic;
            } else {
                throw new Backend.ApiError("没有要修改的信息");
            }
            return null;
        });
        backend.route("/user/getEnergy", r -> {
            Store.User user = r.user();
            newDay(user);
            if ("1".equals(user.energyStatus)) {
                throw new Backend.ApiError("今日能量已领取");
            }
            user.energyBalance += user.dayEnergy;
            user.energyStatus = "1";
            user.lastEnergyDay = LocalDate.now().toString();
            logEnergy(user, user.dayEnergy);
            return user.energyBalance;
        });
        backend.route("/energyLog/list", r -> {
            int userId = r.user().id;
            List<EnergyLog> rows = new ArrayList<>();
            // newest first
            for (int i = energyLogs.size() - 1; i >= 0; i--) {
                if (energyLogs.get(i).userId == userId) {
                    rows.add(energyLogs.get(i));
                }
            }
            return Backend.Rows.page(rows, r);
        });
        backend.route("/user/parentUser", r -> {
            Store.User parent = backend.store.userById(r.user().oneUserId);
            // no referrer: every field null
            return parent == null ? new Person() : new Person(parent);
        });
        backend.route("/user/shareList", r -> {
            Store.User user = r.user();
            String type = r.param("type");
            if (!type.matches("[123]?")) {
                throw new Backend.ApiError("类型错误");
            }
            List<Person> rows = new ArrayList<>();
            for (Store.User other : backend.store.users) {
                boolean verified = other.idcardStatus == 3 || other.groupStatus == 3;
                if (other.oneUserId == user.id && (type.isEmpty() || (type.equals("1") && verified)
                        || (type.equals("2") && !verified) || (type.equals("3") && other.userLevel == 3))) {
                    rows.add(new Person(other));
                }
            }
            return Backend.Rows.page(rows, r);
        });
        backend.route("/information/list", r -> Backend.Rows.page(messagesOf(r.user()), r));
        backend.route("/information/get", r -> {
            int id = r.intParam("id", 0);
            for (Message message : messagesOf(r.user())) {
                if (message.id == id) {
                    return message;
                }
            }
            throw new Backend.ApiError("消息不存在");
        });
    }

    /** A new day frees today's energy again; answers the user. */
    Store.User newDay(Store.User user) {
        if (!user.lastEnergyDay.isEmpty() && !user.lastEnergyDay.equals(LocalDate.now().toString())) {
            user.energyStatus = "0";
        }
        return user;
    }

    /** Records energy the user gained. */
    public void logEnergy(Store.User user, int energyNum) {
        EnergyLog log = new EnergyLog();
        log.userId = user.id;
        log.energyNum = energyNum;
        log.createTime = System.currentTimeMillis();
        energyLogs.add(log);
    }

    /** Sends a message to one user (userId 0: to everyone). */
    public Message addMessage(int userId, String title, String content) {
        Message message = new Message();
        message.id = messages.size() + 1;
        message.userId = userId;
        message.title = title;
        message.content = content;
        message.createTime = System.currentTimeMillis();
        messages.add(message);
        return message;
    }

    private void notice(String title, String content, int year, int month, int day) {
        addMessage(0, title, content).createTime = LocalDateTime.of(year, month, day, 9, 0)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The user's messages and the notices, newest first. */
    private List<Message> messagesOf(Store.User user) {
        List<Message> list = new ArrayList<>();
        for (Message message : messages) {
            if (message.userId == 0 || message.userId == user.id) {
                list.add(message);
            }
        }
        list.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        return list;
    }
}
