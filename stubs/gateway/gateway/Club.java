/*
 * Stand-in for the app's backend gateway (cannot be had here): the club's state in memory, seeded
 * from /gateway/seed.json, and one reply per path of the gateway, computed from that state and
 * the request. Used by GatewayServer.
 */
package gateway;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

final class Club {
    static final ZoneId TZ = ZoneId.of("Asia/Taipei");
    static final long HOUR = 3_600_000L, DAY = 24 * HOUR;

    static final class Mem {
        String id, mobile, pwd, email, first, cname, sex, birth, height, job, info, auth, key = "", push = "1", gps = "0";
        int edu, city;
        double lo, la;
        boolean online;
        long created, lastLogin, prevLogin;
        String[] pics = {"", "", ""};
    }

    final String base;
    final JsonObject seed;
    final long seeded = System.currentTimeMillis();
    final Map<String, Mem> mems = new LinkedHashMap<>();
    final Map<String, Long> favs = new LinkedHashMap<>(), blocks = new LinkedHashMap<>(); // "from>to" -> time
    final List<Object[]> watches = new ArrayList<>(); // {viewer, target, time}
    final Map<String, String[]> pending = new HashMap<>(); // mobile -> {pwd, code}
    final Set<String> done = new HashSet<>(); // reports, applications, contact requests
    final Map<String, Map.Entry<String, byte[]>> uploads = new HashMap<>(); // path -> (type, image)
    final Random rnd = new Random();
    int nextId = 5001, uploadNo;
    /** Set when the app runs in this process: the gateway then keeps each member's Firestore document, as the backend does. */
    boolean firestore;

    Club(String base, JsonObject seed) {
        this.base = base;
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("members")) {
            JsonObject o = e.getAsJsonObject();
            Mem m = add(s(o, "MEMID"), s(o, "MOBILE"), s(o, "PWD"), s(o, "SEX"), seeded - 400 * DAY);
            m.email = s(o, "EMAIL"); m.first = s(o, "FIRSTNAME"); m.cname = s(o, "CNAME"); m.birth = s(o, "BIRTH");
            m.height = s(o, "HEIGHT"); m.job = s(o, "JOB"); m.info = s(o, "INFO"); m.auth = s(o, "ISAUTH");
            m.edu = o.get("EDU").getAsInt(); m.city = o.get("CITY").getAsInt();
            place(m, 0);
            pics(m, o.get("PICS").getAsInt());
            m.lastLogin = seeded - DAY;
        }
        JsonObject gen = seed.getAsJsonObject("generate");
        String sur = s(seed, "surnames");
        List<String> jobs = strings("jobs"), infos = strings("infos");
        int year = LocalDate.now(TZ).getYear();
        for (String sex : new String[]{"0", "1"}) {
            List<String> given = strings(sex.equals("0") ? "female" : "male");
            for (int i = 0; i < gen.get(sex.equals("0") ? "female" : "male").getAsInt(); i++) {
                Mem m = add(String.valueOf((sex.equals("0") ? 2001 : 3001) + i), String.format("09%08d", (sex.equals("0") ? 20000 : 30000) + i),
                        "1234", sex, seeded - (i % 40) * DAY - 12 * HOUR);
                m.email = "m" + m.id + "@example.com";
                m.first = String.valueOf(sur.charAt(i % sur.length()));
                m.cname = given.get(i % given.size());
                m.birth = String.format("%d%02d%02d", year - 20 - (i * 7) % 36, 1 + (i * 5) % 12, 1 + (i * 11) % 28);
                m.height = String.valueOf(sex.equals("0") ? 150 + (i * 7) % 26 : 163 + (i * 7) % 27);
                m.edu = (i * 5) % strings("edus").size();
                m.city = 1 + i % seed.getAsJsonArray("cities").size();
                m.job = jobs.get((i * 3) % jobs.size());
                m.info = infos.get(i % infos.size());
                m.auth = i % 3 == 2 ? "0" : "1";
                m.online = i % 4 == 0;
                m.lastLogin = seeded - (i % 7) * DAY - 3 * HOUR;
                place(m, (i * 37) % 100 - 50);
                pics(m, 1 + i % 3);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("watches"))
            watches.add(new Object[]{s(e.getAsJsonArray(), 0), s(e.getAsJsonArray(), 1), seeded - 2 * HOUR});
        for (JsonElement e : seed.getAsJsonArray("favorites"))
            favs.put(s(e.getAsJsonArray(), 0) + ">" + s(e.getAsJsonArray(), 1), seeded - 2 * HOUR);
    }

    Mem add(String id, String mobile, String pwd, String sex, long created) {
        Mem m = new Mem();
        m.id = id; m.mobile = mobile; m.pwd = pwd; m.sex = sex; m.created = created;
        m.email = m.first = m.cname = m.birth = m.height = m.job = m.info = "";
        m.auth = "0"; m.edu = -1;
        mems.put(id, m);
        return m;
    }

    void place(Mem m, int offset) {
        JsonArray c = seed.getAsJsonArray("cities").get(m.city - 1).getAsJsonArray();
        m.lo = Math.round(c.get(1).getAsDouble() * 1e5 + offset * 50) / 1e5;
        m.la = Math.round(c.get(2).getAsDouble() * 1e5 - offset * 33) / 1e5;
    }

    void pics(Mem m, int n) {
        for (int i = 0; i < n; i++) m.pics[i] = "/pic/m" + m.id + "_" + (i + 1) + ".png";
    }

    // ---- the paths ----

    JsonObject call(String path, Map<String, String> f, Map<String, Map.Entry<String, byte[]>> files) {
        switch (path) {
            case "init.asp": return ok("");
            case "personal.asp": return with(ok(""), "Personal", arr(o("Note", note("personal"))));
            case "join_mobile.asp": return joinMobile(f);
            case "join_mobile_code.asp": return joinCode(f);
            case "login.asp": return login(f);
            case "forget.asp": return forget(f);
            case "pic_category.asp": return stickers(null);
            case "pic.asp": return stickers(f.getOrDefault("CATEGORY_ID", ""));
            case "faq.asp": return with(with(ok(""), "FAQ", items("faq", "faq")), "NOTE", note("news"));
            case "Activities.asp": return with(with(ok(""), "ACTIVITIES", items("highlights", "hl")), "NOTE", note("highlight"));
            case "activelist.asp": return with(with(ok(""), "ACTIVES", items("actives", "act")), "Banner_Description",
                    arr(o("Note", note("active"), "Email", note("activeEmail"))));
            case "Identification.asp": return with(with(ok(""), "Identification", items("centres", "id")), "Banner_Description",
                    arr(o("Note", note("identification"), "Email", note("identificationEmail"))));
            case "benefits.asp": return with(with(ok(""), "Benefits", items("benefits", "bn")), "Banner_Description", arr(o("Note", note("benefits"))));
            case "benefits_List.asp": return benefitList(f.getOrDefault("Para", ""));
            case "Report.asp": return report(f);
        }
        Mem me = mems.get(f.getOrDefault("MEMID", ""));
        if (me == null || me.key.isEmpty() || !me.key.equals(f.get("LOGINKEY"))) {
            return List.of("check.asp", "IcMember.asp", "memlist.asp", "memdetail.asp", "home.asp", "NewFriend.asp", "WhoWatch.asp",
                    "black.asp", "favorite.asp", "mysettingsave.asp", "mydata.asp", "mypwdsave.asp", "activedetail.asp",
                    "activesubmit.asp", "benefitssubmit.asp", "mydatasave.asp").contains(path) ? err("登入資訊已失效，請重新登入") : null;
        }
        switch (path) {
            case "check.asp": return check(me, f.getOrDefault("CHECKTIME", ""));
            case "home.asp": return o("STATUS", "0", "MSG", "", "CREDATE", time(me.created, "yyyyMMddHHmmss"),
                    "AUTHDATE", auth(me) ? time(me.created + DAY, "yyyyMMddHHmmss") : "",
                    "AUTHENDDATE", auth(me) ? time(me.created + 730 * DAY, "yyyyMMddHHmmss") : "",
                    "LSLOGINDATE", time(me.prevLogin, "yyyyMMddHHmmss"));
            case "IcMember.asp": return auth(me) ? o("STATUS", "0", "MSG", "", "MEMID", me.id, "FIRSTNAME", me.first, "CNAME", me.cname,
                    "CreateDate", time(me.created, "yyyy/MM/dd")) : err("尚未完成實名認證");
            case "memlist.asp": return memlist(me, f);
            case "memdetail.asp": return detail(me, f.getOrDefault("TMEMID", ""));
            case "NewFriend.asp": return page(me, others(me).filter(m -> !m.sex.equals(me.sex) && !blocked(me, m) && m.created > now() - 30 * DAY)
                    .sorted(Comparator.comparingLong((Mem m) -> -m.created)).collect(Collectors.toList()), f);
            case "WhoWatch.asp": {
                Map<String, Mem> seen = new LinkedHashMap<>();
                for (int i = watches.size() - 1; i >= 0; i--) {
                    Object[] w = watches.get(i);
                    if (w[1].equals(me.id) && !blocked(me, mems.get(w[0]))) seen.putIfAbsent((String) w[0], mems.get(w[0]));
                }
                return page(me, new ArrayList<>(seen.values()), f);
            }
            case "favorite.asp": return mark(me, f, favs, "已加入我的最愛", "已從我的最愛移除");
            case "black.asp": return mark(me, f, blocks, "已加入黑名單", "已解除黑名單");
            case "mysettingsave.asp": {
                if (!f.getOrDefault("ISPUSH", "").matches("[01]") || !f.getOrDefault("ISGPS", "").matches("[01]")) return err("設定值錯誤");
                me.push = f.get("ISPUSH"); me.gps = f.get("ISGPS");
                return ok("設定已儲存");
            }
            case "mydata.asp": return mydata(me, ok(""));
            case "mypwdsave.asp": {
                if (!me.pwd.equals(f.get("PWD1"))) return err("舊密碼錯誤");
                String p = f.getOrDefault("PWD2", "");
                if (p.length() < 4 || p.length() > 12) return err("新密碼長度需為4至12個字元");
                me.pwd = p;
                return ok("密碼已修改");
            }
            case "activedetail.asp": {
                JsonObject a = find("actives", "act", "ID", f.get("ID"));
                return a == null ? err("查無此活動") : with(with(with(ok(""), "TITLE", a.get("TITLE")), "PIC", a.get("PIC")), "CONTENTS", a.get("CONTENTS"));
            }
            case "activesubmit.asp": {
                if (find("actives", "act", "ID", f.get("ID")) == null) return err("查無此活動");
                return done.add("A:" + me.id + ">" + f.get("ID")) ? ok("報名成功，主辦單位 " + f.getOrDefault("EMAIL", "") + " 將與您聯絡") : err("您已報名過此活動");
            }
            case "benefitssubmit.asp": {
                JsonObject b = find("benefits", "bn", "Id", f.get("ID"));
                if (b == null || st(b.getAsJsonArray("items")).noneMatch(i -> s(i.getAsJsonObject(), "ID").equals(f.get("BID"))))
                    return err("查無此優惠");
                return done.add("B:" + me.id + ">" + f.get("BID")) ? ok("已收到您的需求，專人將盡快與您聯絡") : err("您已送出過此優惠的聯絡需求");
            }
            case "mydatasave.asp": return save(me, f, files);
        }
        return null;
    }

    JsonObject joinMobile(Map<String, String> f) {
        String mobile = f.getOrDefault("MOBILE", ""), pwd = f.getOrDefault("PWD", "");
        if (!mobile.matches("09\\d{8}")) return err("手機號碼格式錯誤");
        if (pwd.length() < 4 || pwd.length() > 12) return err("密碼長度需為4至12個字元");
        if (byMobile(mobile) != null) return err("此手機號碼已註冊");
        String code = String.format("%04d", rnd.nextInt(10000));
        pending.put(mobile, new String[]{pwd, code});
        System.out.println("SMS to " + mobile + ": 您的驗證碼為 " + code);
        return ok("驗證碼已發送");
    }

    JsonObject joinCode(Map<String, String> f) {
        String mobile = f.getOrDefault("MOBILE", "");
        String[] p = pending.get(mobile);
        if (p == null || !p[0].equals(f.get("PWD"))) return err("請先取得驗證碼");
        if (!p[1].equals(f.get("CODE"))) return err("驗證碼錯誤");
        pending.remove(mobile);
        doc(add(String.valueOf(nextId++), mobile, p[0], "1", now()));
        return ok("註冊成功");
    }

    JsonObject login(Map<String, String> f) {
        Mem m = byMobile(f.getOrDefault("MOBILE", ""));
        if (m == null) return err("此手機號碼尚未註冊");
        if (!m.pwd.equals(f.get("PWD"))) return err("密碼錯誤");
        m.key = Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong());
        m.online = true;
        JsonObject r = counts(m, m.lastLogin);
        m.prevLogin = m.lastLogin;
        m.lastLogin = now();
        doc(m);
        for (Object[] kv : new Object[][]{{"STATUS", "0"}, {"MSG", "登入成功"}, {"TITLE", "登入成功"}, {"LOGINKEY", m.key}, {"MEMID", m.id},
                {"ISAUTH", m.auth}, {"SEX", m.sex}, {"SEXMSG", m.sex.equals("1") ? "男" : "女"}, {"CHECKTIME", stamp()}, {"CHECK", "0"},
                {"MSGMEMBER", ""}, {"IsMember", "1"}, {"AUTHENDDATES", auth(m) ? time(m.created + 730 * DAY, "yyyy/MM/dd") : ""}})
            r.addProperty((String) kv[0], (String) kv[1]);
        return r;
    }

    JsonObject forget(Map<String, String> f) {
        String email = f.getOrDefault("EMAIL", "").trim();
        Mem m = mems.values().stream().filter(x -> !email.isEmpty() && x.email.equalsIgnoreCase(email)).findFirst().orElse(null);
        if (m == null) return err("查無此電子郵件");
        System.out.println("MAIL to " + m.email + ": 您的密碼為 " + m.pwd);
        return ok("密碼已寄至您的電子郵件信箱");
    }

    JsonObject report(Map<String, String> f) {
        Mem me = mems.get(f.getOrDefault("MEMID", "")), t = mems.get(f.getOrDefault("AccountId", ""));
        if (me == null) return err("登入資訊已失效，請重新登入");
        if (t == null || t == me) return err("查無此會員");
        if (!f.getOrDefault("Type", "").matches("[1-4]")) return err("請選擇檢舉原因");
        return done.add("R:" + me.id + ">" + t.id) ? ok("已收到您的檢舉，我們將盡快處理") : err("您已檢舉過此會員");
    }

    JsonObject check(Mem me, String since) {
        JsonObject r = counts(me, parse(since));
        r.addProperty("STATUS", "0");
        r.addProperty("MSG", "");
        r.addProperty("CHECKTIME", stamp());
        return r;
    }

    /** What is new for me since t: members joined, views of me, favourites of me, benefits, highlights. */
    JsonObject counts(Mem me, long t) {
        JsonObject r = new JsonObject();
        r.addProperty("BOY", others(me).filter(m -> m.sex.equals("1") && m.created > t).count());
        r.addProperty("GIRL", others(me).filter(m -> m.sex.equals("0") && m.created > t).count());
        r.addProperty("NEWFRIEND", others(me).filter(m -> !m.sex.equals(me.sex) && m.created > t).count());
        r.addProperty("WATCHME", watches.stream().filter(w -> w[1].equals(me.id) && (Long) w[2] > t).count());
        r.addProperty("FAVORITE", favs.entrySet().stream().filter(e -> e.getKey().endsWith(">" + me.id) && e.getValue() > t).count());
        r.addProperty("BENEFIT", st(seed.getAsJsonArray("benefits")).flatMap(b -> st(b.getAsJsonObject().getAsJsonArray("items")))
                .filter(i -> at(i.getAsJsonObject()) > t).count());
        r.addProperty("ACTIVITIES", st(seed.getAsJsonArray("highlights")).filter(i -> at(i.getAsJsonObject()) > t).count());
        return r;
    }

    /** A CHECKTIME: now to the millisecond (the app keeps it as it is), so a check from it counts just what came after. */
    String stamp() {
        return time(now(), "yyyyMMddHHmmssSSS");
    }

    JsonObject memlist(Mem me, Map<String, String> f) {
        double lo = num(f.get("LO")), la = num(f.get("LA"));
        if (lo != 0 && la != 0) { me.lo = lo; me.la = la; }
        Stream<Mem> s = others(me);
        Predicate<Mem> open = m -> !m.sex.equals(me.sex) && !blocked(me, m);
        Comparator<Mem> newest = Comparator.comparingLong((Mem m) -> -m.created).thenComparing(m -> m.id);
        switch (f.getOrDefault("CLASS1", "")) {
            case "0": case "1": {
                String sex = f.get("CLASS1").equals("0") ? "0" : "1";
                s = s.filter(m -> m.sex.equals(sex) && !blocked(me, m)).sorted(newest);
                break;
            }
            case "2": s = s.filter(open).sorted(Comparator.comparingLong((Mem m) -> -fans(m) - looks(m)).thenComparing(m -> m.id)); break;
            case "3": s = s.filter(open.and(m -> km(me, m) <= 50)).sorted(Comparator.comparingDouble(m -> km(me, m))); break;
            case "4": s = s.filter(open).sorted(Comparator.comparingInt((Mem m) -> age(m) < 0 || age(me) < 0 ? 999 : Math.abs(age(m) - age(me)))
                    .thenComparing(m -> m.id)); break;
            case "5": {
                int[] ar = range(f.get("AGE")), hr = range(f.get("HEIGHT"));
                List<String> star = list(f.get("STAR")), city = list(f.get("CITY"));
                String edu = f.getOrDefault("EDU", "");
                s = s.filter(open.and(m -> in(age(m), ar) && in(m.height.matches("\\d+") ? Integer.parseInt(m.height) : -1, hr)
                        && (star.isEmpty() || star.contains(String.valueOf(star(m)))) && (edu.isEmpty() || edu.equals(String.valueOf(m.edu)))
                        && (city.isEmpty() || city.contains(String.valueOf(m.city))))).sorted(newest);
                break;
            }
            case "6": s = s.filter(m -> favs.containsKey(me.id + ">" + m.id)).sorted(Comparator.comparingLong((Mem m) -> -favs.get(me.id + ">" + m.id))); break;
            case "8": s = s.filter(m -> blocked(me, m)).sorted(Comparator.comparingLong((Mem m) -> -blocks.get(me.id + ">" + m.id))); break;
            case "11": s = s.filter(m -> favs.containsKey(me.id + ">" + m.id) && favs.containsKey(m.id + ">" + me.id))
                    .sorted(Comparator.comparingLong((Mem m) -> -favs.get(me.id + ">" + m.id))); break;
            default: return err("查詢類別錯誤");
        }
        if ("1".equals(f.get("ISAUTH"))) s = s.filter(this::auth);
        return page(me, s.collect(Collectors.toList()), f);
    }

    JsonObject page(Mem me, List<Mem> list, Map<String, String> f) {
        int tc = list.size(), pc = (int) num(f.get("PC")), pn = Math.max(1, (int) num(f.get("PN")));
        if (pc <= 0) pc = Math.max(tc, 1);
        JsonArray a = new JsonArray();
        for (int i = (pn - 1) * pc; i < Math.min(tc, pn * pc); i++) {
            Mem m = list.get(i);
            a.add(o("TMEMID", m.id, "PIC", url(first(m)), "CNAME", m.cname, "AGE", ageText(m), "STAR", name("stars", star(m)),
                    "EDU", name("edus", m.edu), "JOB", m.job, "CITY", city(m), "TISAUTH", m.auth, "ISONLINE", m.online ? "1" : "0",
                    "LO", String.valueOf(m.lo), "LA", String.valueOf(m.la), "SNO", String.valueOf(i + 1),
                    "ISFAVORITE", favs.containsKey(me.id + ">" + m.id) ? "1" : "0", "ISBLACK", blocked(me, m) ? "1" : "0"));
        }
        JsonObject r = o("STATUS", "0", "MSG", "", "TC", String.valueOf(tc), "NOTE", tc == 0 ? "目前沒有符合條件的會員" : "");
        return with(r, "LIST", a);
    }

    JsonObject detail(Mem me, String tid) {
        Mem m = mems.get(tid);
        if (m == null) return err("查無此會員");
        if (m != me) watches.add(new Object[]{me.id, m.id, now()});
        JsonObject d = o("TMEMID", m.id, "SISAUTH", m.auth, "TISAUTH", m.auth, "ISONLINE", m.online ? "1" : "0",
                "ADATE", auth(m) ? time(m.created + DAY, "yyyy/MM/dd") : "", "LDATE", time(m.lastLogin, "yyyy/MM/dd HH:mm"),
                "CNAME", m.cname, "AGE", ageText(m), "STAR", name("stars", star(m)), "EDU", name("edus", m.edu), "HEIGHT", m.height,
                "CITY", city(m), "JOB", m.job, "INFO", m.info, "LOOK", String.valueOf(looks(m)), "PIC", url(first(m)),
                "ISFAVORITE", favs.containsKey(me.id + ">" + m.id) ? "1" : "0", "ISBLACK", blocked(me, m) ? "1" : "0");
        for (int i = 0; i < 3; i++) {
            d.addProperty("SPIC" + (i + 1), url(m.pics[i]));
            d.addProperty("BPIC" + (i + 1), url(m.pics[i]));
        }
        return with(with(ok(""), "FAVORITE", String.valueOf(fans(m))), "LIST", arr(d));
    }

    JsonObject mark(Mem me, Map<String, String> f, Map<String, Long> set, String added, String removed) {
        Mem t = mems.get(f.getOrDefault("TMEMID", ""));
        if (t == null || t == me) return err("查無此會員");
        String k = me.id + ">" + t.id;
        switch (f.getOrDefault("CLASS1", "")) {
            case "0": set.remove(k); set.put(k, now()); return ok(added);
            case "1": return set.remove(k) != null ? ok(removed) : err("此會員不在名單中");
        }
        return err("操作類別錯誤");
    }

    JsonObject mydata(Mem me, JsonObject r) {
        for (Object[] kv : new Object[][]{{"FIRSTNAME", me.first}, {"CNAME", me.cname}, {"SEX", me.sex}, {"HEIGHT", me.height},
                {"BIRTH", me.birth}, {"JOB", me.job}, {"EMAIL", me.email}, {"INFO", me.info}, {"PIC1", url(me.pics[0])},
                {"PIC2", url(me.pics[1])}, {"PIC3", url(me.pics[2])}, {"CITY", String.valueOf(me.city)},
                {"EDU", String.valueOf(me.edu + 1)}, {"ISAUTH", me.auth}})
            r.addProperty((String) kv[0], (String) kv[1]);
        return r;
    }

    /** mydatasave: text parts change the fields they name; PICn file parts become photo n, an empty PICn text part clears it. */
    JsonObject save(Mem me, Map<String, String> f, Map<String, Map.Entry<String, byte[]>> files) {
        String[][] rules = {{"BIRTH", "\\d{8}"}, {"HEIGHT", "\\d{2,3}"}, {"SEX", "[01]"}, {"EDU", "\\d{1,2}"}, {"CITY", "\\d{1,2}"},
                {"EMAIL", "|[^@\\s]+@[^@\\s]+"}};
        for (String[] r : rules) if (f.containsKey(r[0]) && !f.get(r[0]).matches(r[1])) return err("資料格式錯誤：" + r[0]);
        if (f.containsKey("FIRSTNAME")) me.first = f.get("FIRSTNAME");
        if (f.containsKey("CNAME")) me.cname = f.get("CNAME");
        if (f.containsKey("SEX")) me.sex = f.get("SEX");
        if (f.containsKey("HEIGHT")) me.height = f.get("HEIGHT");
        if (f.containsKey("BIRTH")) me.birth = f.get("BIRTH");
        if (f.containsKey("EDU")) me.edu = Integer.parseInt(f.get("EDU")) - 1;
        if (f.containsKey("CITY")) me.city = Integer.parseInt(f.get("CITY"));
        if (f.containsKey("JOB")) me.job = f.get("JOB");
        if (f.containsKey("EMAIL")) me.email = f.get("EMAIL");
        if (f.containsKey("INFO")) me.info = f.get("INFO");
        for (int i = 0; i < 3; i++) {
            Map.Entry<String, byte[]> up = files.get("PIC" + (i + 1));
            if (up != null) {
                me.pics[i] = "/pic/up/" + me.id + "_" + (++uploadNo) + ".img";
                uploads.put(me.pics[i], new AbstractMap.SimpleEntry<>(up.getKey(), up.getValue()));
            } else if ("".equals(f.get("PIC" + (i + 1)))) me.pics[i] = "";
        }
        doc(me);
        return mydata(me, ok("資料已儲存"));
    }

    /** Writes m's document fir_col_members/<MEMID> with the fields the chat list reads, valued as the member lists show them. */
    void doc(Mem m) {
        if (!firestore) return;
        Map<String, Object> d = new HashMap<>();
        for (String[] kv : new String[][]{{"MEMID", m.id}, {"CNAME", m.cname}, {"AGE", ageText(m)}, {"STAR", name("stars", star(m))},
                {"EDU", name("edus", m.edu)}, {"CITY", city(m)}, {"JOB", m.job}, {"ISONLINE", m.online ? "1" : "0"},
                {"PIC", url(first(m))}, {"MODAL", "0"}, {"TOKEN", ""}})
            d.put(kv[0], kv[1]);
        FirebaseFirestore.getInstance().collection("fir_col_members").document(m.id).set(d);
    }

    JsonObject stickers(String cat) {
        JsonArray a = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("stickers")) {
            String id = s(e.getAsJsonObject(), "ID");
            if (cat == null) a.add(o("ID", id, "PIC", "/" + id + "/icon.png"));
            else if (cat.equals(id))
                for (int k = 1; k <= e.getAsJsonObject().get("COUNT").getAsInt(); k++)
                    a.add(o("ID", id + String.format("%02d", k), "SPIC", String.format("/%s/%02d_s.png", id, k), "BPIC", String.format("/%s/%02d.png", id, k)));
        }
        return with(a.size() == 0 ? err("查無此貼圖分類") : ok(""), "DATA", a);
    }

    JsonObject benefitList(String id) {
        JsonObject b = find("benefits", "bn", "Id", id);
        if (b == null) return with(with(err("查無此優惠分類"), "Benefits_Description", new JsonArray()), "Benefits_List", new JsonArray());
        JsonArray items = new JsonArray();
        st(b.getAsJsonArray("items")).map(e -> item(e.getAsJsonObject(), "bi"))
                .sorted(Comparator.comparing((JsonObject e) -> s(e, "ADATE")).reversed()).forEach(items::add);
        return with(with(ok(""), "Benefits_Description", arr(o("Note", s(b, "Note")))), "Benefits_List", items);
    }

    // ---- helpers ----

    JsonArray items(String key, String kind) {
        JsonArray a = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray(key)) a.add(item(e.getAsJsonObject(), kind));
        return a;
    }

    /** A seed entry as the app reads it: its own strings, ADATE from its age in days, a picture. */
    JsonObject item(JsonObject src, String kind) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : src.entrySet())
            if (e.getValue().isJsonPrimitive() && !e.getKey().equals("d")) r.addProperty(e.getKey(), e.getValue().getAsString());
        if (src.has("d")) r.addProperty("ADATE", time(at(src), "yyyy/MM/dd"));
        r.addProperty("PIC", url("/pic/" + kind + "_" + (src.has("ID") ? s(src, "ID") : s(src, "Id")) + ".png"));
        return r;
    }

    /** The seed entry of that id as the app reads it, with its "items" kept. */
    JsonObject find(String key, String kind, String idKey, String id) {
        for (JsonElement e : seed.getAsJsonArray(key)) {
            if (!s(e.getAsJsonObject(), idKey).equals(id)) continue;
            JsonObject r = item(e.getAsJsonObject(), kind);
            if (e.getAsJsonObject().has("items")) r.add("items", e.getAsJsonObject().get("items"));
            return r;
        }
        return null;
    }

    long at(JsonObject item) { return seeded - item.get("d").getAsLong() * DAY; }
    long now() { return System.currentTimeMillis(); }
    boolean auth(Mem m) { return m.auth.equals("1"); }
    boolean blocked(Mem me, Mem m) { return blocks.containsKey(me.id + ">" + m.id); }
    long fans(Mem m) { return favs.keySet().stream().filter(k -> k.endsWith(">" + m.id)).count(); }
    long looks(Mem m) { return watches.stream().filter(w -> w[1].equals(m.id)).count(); }
    Stream<Mem> others(Mem me) { return mems.values().stream().filter(m -> m != me); }
    Mem byMobile(String mobile) { return mems.values().stream().filter(m -> m.mobile.equals(mobile)).findFirst().orElse(null); }
    String first(Mem m) { return Arrays.stream(m.pics).filter(p -> !p.isEmpty()).findFirst().orElse(""); }
    String url(String path) { return path.isEmpty() ? "" : base + path; }
    String note(String k) { return s(seed.getAsJsonObject("notes"), k); }
    String city(Mem m) { return m.city < 1 || m.city > seed.getAsJsonArray("cities").size() ? "" : s(seed.getAsJsonArray("cities").get(m.city - 1).getAsJsonArray(), 0); }
    String name(String list, int i) { return i < 0 || i >= seed.getAsJsonArray(list).size() ? "" : seed.getAsJsonArray(list).get(i).getAsString(); }
    String ageText(Mem m) { return age(m) < 0 ? "" : String.valueOf(age(m)); }
    List<String> strings(String k) { return st(seed.getAsJsonArray(k)).map(JsonElement::getAsString).collect(Collectors.toList()); }

    static int age(Mem m) {
        if (!m.birth.matches("\\d{8}")) return -1;
        LocalDate b = LocalDate.parse(m.birth, DateTimeFormatter.BASIC_ISO_DATE), t = LocalDate.now(TZ);
        return t.getYear() - b.getYear() - (t.getDayOfYear() < b.withYear(t.getYear()).getDayOfYear() ? 1 : 0);
    }

    /** Star sign code (position in "stars", 牡羊座 = 0) from the birth date. */
    static int star(Mem m) {
        if (!m.birth.matches("\\d{8}")) return -1;
        int md = Integer.parseInt(m.birth.substring(4)), n = 0;
        for (int cut : new int[]{120, 219, 321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222}) if (md >= cut) n++;
        return (n + 9) % 12;
    }

    static double km(Mem a, Mem b) {
        double dx = Math.toRadians(b.lo - a.lo) * Math.cos(Math.toRadians((a.la + b.la) / 2)), dy = Math.toRadians(b.la - a.la);
        return 6371 * Math.sqrt(dx * dx + dy * dy);
    }

    static int[] range(String v) {
        String[] p = (v == null ? "" : v).split(",", -1);
        return new int[]{p[0].matches("\\d+") ? Integer.parseInt(p[0]) : Integer.MIN_VALUE,
                p.length > 1 && p[1].matches("\\d+") ? Integer.parseInt(p[1]) : Integer.MAX_VALUE};
    }

    static boolean in(int v, int[] r) { return r[0] == Integer.MIN_VALUE && r[1] == Integer.MAX_VALUE || v >= 0 && v >= r[0] && v <= r[1]; }
    static List<String> list(String v) { return v == null || v.isEmpty() ? List.of() : Arrays.asList(v.split(",")); }
    static double num(String v) { try { return Double.parseDouble(v); } catch (Exception e) { return 0; } }
    static String time(long t, String pattern) { return t == 0 ? "" : DateTimeFormatter.ofPattern(pattern).format(LocalDateTime.ofInstant(Instant.ofEpochMilli(t), TZ)); }

    static long parse(String v) {
        try { return LocalDateTime.parse(v, DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS")).atZone(TZ).toInstant().toEpochMilli(); }
        catch (Exception e) { return 0; }
    }

    static String s(JsonObject o, String k) { return o.has(k) ? o.get(k).getAsString() : ""; }
    static String s(JsonArray a, int i) { return a.get(i).getAsString(); }
    static JsonObject ok(String msg) { return o("STATUS", "0", "MSG", msg); }
    static JsonObject err(String msg) { return o("STATUS", "1", "MSG", msg); }
    static Stream<JsonElement> st(JsonArray a) { return StreamSupport.stream(a.spliterator(), false); }
    static JsonArray arr(JsonElement e) { JsonArray a = new JsonArray(); a.add(e); return a; }

    static JsonObject with(JsonObject o, String k, Object v) {
        if (v instanceof JsonElement) o.add(k, (JsonElement) v); else o.addProperty(k, String.valueOf(v));
        return o;
    }

    static JsonObject o(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }
}
