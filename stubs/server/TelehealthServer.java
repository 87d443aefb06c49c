/*
 * Stands in for the telehealth product's own back end, which cannot be had here. It answers the
 * requests TelehealthApi sends (login, sign-up, profile, providers, appointments, calls, family
 * members, medical records and record access) from data kept in memory: everything it answers
 * comes from what earlier requests stored, except its own seeded list of providers. Bound to
 * 127.0.0.1 only; every JSON body carries "status_code" (the HTTP status) and "message".
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class TelehealthServer {

    private static final String PATIENTS = "api/v1/patients/";
    private static final String[] PROFILE_FIELDS = {"first_name", "last_name", "email", "phone", "birthday",
            "sex", "occupation", "time_zone", "profile_picture"};
    private static final String[] ADDRESS_FIELDS = {"street_one", "street_two", "city", "state", "zip"};
    private static final String[] EDITABLE_FIELDS = {"first_name", "last_name", "birthday", "sex", "occupation",
            "phone", "street_one", "street_two", "city", "state", "zip", "time_zone"};
    private static final Pattern ID_PATH = Pattern.compile("(appointments|family_members)/(\\d+)(/[a-z_]+)?");

    private static final class User {
        int id;
        byte[] salt;
        byte[] passwordHash;
        final Map<String, String> fields = new HashMap<>();
        Map<String, String> medicalRecord;
    }

    private static final class Provider {
        final int id;
        final String firstName, lastName, title;
        final boolean verified;

        Provider(int id, String firstName, String lastName, String title, boolean verified) {
            this.id = id;
            this.firstName = firstName;
            this.lastName = lastName;
            this.title = title;
            this.verified = verified;
        }

        String name() {
            return firstName + " " + lastName;
        }
    }

    private static final class Appointment {
        int id, userId, providerId;
        Integer slot;
        String date, time, symptoms, fever, nausea, comments, status;
    }

    private static final class Member {
        int id, userId;
        String name, relationship, birthday, picture;
    }

    private static final class Access {
        int providerId;
        String startDate, endDate;
    }

    private static final class Room {
        String sid, token;
        int appointmentId, userId;
    }

    private static final class Upload {
        final byte[] bytes;
        final String type;

        Upload(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    private static final class Part {
        String filename;
        byte[] data;
    }

    /** A refusal: the status and message of the answer. */
    private static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final byte[] jwtSecret = new byte[32];
    private final HttpServer http;

    private final Map<Integer, Provider> providers = new LinkedHashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<Integer, Appointment> appointments = new LinkedHashMap<>();
    private final Map<Integer, Member> members = new LinkedHashMap<>();
    private final Map<Integer, List<Access>> accesses = new HashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private int nextUserId = 1, nextAppointmentId = 1, nextMemberId = 1;

    private TelehealthServer(int port) throws IOException {
        random.nextBytes(jwtSecret);
        seed(new Provider(1, "Amara", "Okafor", "General Practitioner", true));
        seed(new Provider(2, "Lukas", "Brenner", "Cardiologist", true));
        seed(new Provider(3, "Priya", "Raman", "Dermatologist", true));
        seed(new Provider(4, "Tomas", "Ibarra", "Pediatrician", false));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    private void seed(Provider provider) {
        providers.put(provider.id, provider);
    }

    /** Starts a server on the given port of 127.0.0.1 (0 = any free port). */
    public static TelehealthServer start(int port) {
        try {
            return new TelehealthServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the server on port " + port, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Usage: TelehealthServer [port]  (default 8080). */
    public static void main(String[] args) {
        TelehealthServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    // ---------------------------------------------------------------- dispatch

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            String method = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (method.equals("GET") && path.startsWith("uploads/")) {
                serveUpload(exchange, path.substring("uploads/".length()));
                return;
            }
            Map<String, Object> answer = route(exchange, method, path, body);
            send(exchange, (Integer) answer.get("status_code"), answer);
        } catch (Refusal refusal) {
            send(exchange, refusal.status, message(refusal.status, refusal.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, message(500, "Something went wrong on the server."));
        } finally {
            exchange.close();
        }
    }

    private Map<String, Object> route(HttpExchange exchange, String method, String path, byte[] body)
            throws Refusal {
        String key = method + " " + path;
        switch (key) {
            case "POST login": return login(json(body));
            case "POST passwords/send_email": return sendResetEmail(json(body));
            case "POST patients": return signUp(json(body));
            case "DELETE logout": {
                String token = exchange.getRequestHeaders().getFirst("Authorization");
                authorize(exchange);
                sessions.remove(token);
                return message(200, "Logged out successfully.");
            }
            default: break;
        }
        if (!path.startsWith(PATIENTS)) throw notFound(key);
        User user = authorize(exchange);
        String sub = path.substring(PATIENTS.length());
        switch (method + " " + sub) {
            case "POST users/change_password": return changePassword(user, json(body));
            case "POST users/change_email": return changeEmail(user, json(body));
            case "GET users/change_email": {
                Map<String, Object> answer = profile(user, 200, "Profile fetched successfully.");
                answer.put("user_mail", user.fields.get("email"));
                return answer;
            }
            case "GET users": return profile(user, 200, "Profile fetched successfully.");
            case "POST users": return updateProfile(user, form(exchange, body));
            case "GET users/providers": return providerList();
            case "POST appointments": return book(user, json(body));
            case "GET appointments/upcoming_appointments": return upcoming(user);
            case "GET appointments/history": return history(user);
            case "POST appointments/end_call": return endCall(user, json(body));
            case "GET family_members": return memberList(user);
            case "POST family_members": return saveMember(user, new Member(), form(exchange, body), 201);
            case "GET medical_records": return medicalRecords(user);
            case "POST medical_records/update": return updateMedicalRecords(user, json(body));
            case "GET medical_records/view": return recordAccess(user);
            case "POST medical_records/cancel": return revokeAccess(user, json(body));
            default: break;
        }
        Matcher m = ID_PATH.matcher(sub);
        if (m.matches()) {
            int id = Integer.parseInt(m.group(2));
            String action = method + " " + m.group(1) + (m.group(3) == null ? "" : m.group(3));
            switch (action) {
                case "POST appointments/cancel": return cancelAppointment(appointment(user, id));
                case "POST appointments/call": return startCall(appointment(user, id), json(body));
                case "POST family_members/update_family":
                    return saveMember(user, member(user, id), form(exchange, body), 200);
                case "DELETE family_members": {
                    members.remove(member(user, id).id);
                    return message(200, "Family member deleted successfully.");
                }
                default: break;
            }
        }
        throw notFound(key);
    }

    private static Refusal notFound(String request) {
        return new Refusal(404, "No such endpoint: " + request + ".");
    }

    private User authorize(HttpExchange exchange) throws Refusal {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        Integer userId = token == null ? null : sessions.get(token.trim());
        if (userId == null) throw new Refusal(401, "You are not signed in. Please log in again.");
        return users.get(userId);
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, Object> signUp(JsonObject request) throws Refusal {
        JsonObject patient = request.has("patient") && request.get("patient").isJsonObject()
                ? request.getAsJsonObject("patient") : new JsonObject();
        String firstName = required(patient, "first_name");
        String lastName = required(patient, "last_name");
        String email = required(patient, "email").toLowerCase();
        String password = required(patient, "password");
        checkEmail(email);
        checkPassword(password, str(patient, "password_confirmation"));
        if (userByEmail(email) != null) throw new Refusal(422, "Email " + email + " has already been taken.");
        User user = new User();
        user.id = nextUserId++;
        for (String field : PROFILE_FIELDS) user.fields.put(field, "");
        for (String field : ADDRESS_FIELDS) user.fields.put(field, "");
        user.fields.put("first_name", firstName);
        user.fields.put("last_name", lastName);
        user.fields.put("email", email);
        user.fields.put("birthday", orEmpty(str(patient, "birthday")));
        user.fields.put("time_zone", orEmpty(str(patient, "time_zone")));
        setPassword(user, password);
        users.put(user.id, user);
        return profile(user, 201, "Account created successfully. You can now log in.");
    }

    private Map<String, Object> login(JsonObject request) throws Refusal {
        String email = required(request, "email");
        String password = required(request, "password");
        User user = userByEmail(email);
        if (user == null || !MessageDigest.isEqual(user.passwordHash, hash(user.salt, password))) {
            throw new Refusal(401, "Invalid email or password.");
        }
        String token = jwt(user.id);
        sessions.put(token, user.id);
        Map<String, Object> answer = profile(user, 200, "Logged in successfully.");
        answer.put("auth_token", token);
        return answer;
    }

    private Map<String, Object> sendResetEmail(JsonObject request) throws Refusal {
        String email = required(request, "email");
        if (userByEmail(email) == null) throw new Refusal(404, "No account is registered with " + email + ".");
        return message(200, "Password reset instructions have been sent to " + email + ".");
    }

    private Map<String, Object> changePassword(User user, JsonObject request) throws Refusal {
        String current = required(request, "current_password");
        String password = required(request, "new_password");
        if (!MessageDigest.isEqual(user.passwordHash, hash(user.salt, current))) {
            throw new Refusal(422, "Current password is incorrect.");
        }
        checkPassword(password, str(request, "password_confirmation"));
        setPassword(user, password);
        return message(200, "Password changed successfully.");
    }

    private Map<String, Object> changeEmail(User user, JsonObject request) throws Refusal {
        String email = required(request, "new_email").toLowerCase();
        String confirmation = str(request, "email_confirmation");
        checkEmail(email);
        if (confirmation != null && !confirmation.equalsIgnoreCase(email)) {
            throw new Refusal(422, "Email confirmation does not match the new email.");
        }
        if (email.equals(user.fields.get("email"))) throw new Refusal(422, "That is already your email.");
        if (userByEmail(email) != null) throw new Refusal(422, "Email " + email + " has already been taken.");
        user.fields.put("email", email);
        return message(200, "Email changed successfully to " + email + ".");
    }

    private Map<String, Object> updateProfile(User user, Map<String, Object> form) throws Refusal {
        for (String field : new String[] {"first_name", "last_name"}) {
            if (form.containsKey(field) && ((String) form.get(field)).isEmpty()) throw missing(field);
        }
        for (String field : EDITABLE_FIELDS) {
            if (form.containsKey(field)) user.fields.put(field, (String) form.get(field));
        }
        Part avatar = (Part) form.get("avatar");
        if (avatar != null) user.fields.put("profile_picture", store(avatar));
        return profile(user, 200, "Profile updated successfully.");
    }

    private Map<String, Object> profile(User user, int status, String text) {
        Map<String, Object> info = new LinkedHashMap<>();
        for (String field : PROFILE_FIELDS) info.put(field, user.fields.get(field));
        Map<String, Object> address = new LinkedHashMap<>();
        for (String field : ADDRESS_FIELDS) address.put(field, user.fields.get(field));
        Map<String, Object> answer = message(status, text);
        answer.put("patient_info", info);
        answer.put("patient_address", address);
        return answer;
    }

    private User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.fields.get("email").equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    private static void checkEmail(String email) throws Refusal {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refusal(422, "Email " + email + " is not valid.");
    }

    private static void checkPassword(String password, String confirmation) throws Refusal {
        if (password.length() < 8) throw new Refusal(422, "Password must be at least 8 characters long.");
        if (confirmation != null && !confirmation.equals(password)) {
            throw new Refusal(422, "Password confirmation does not match the password.");
        }
    }

    private void setPassword(User user, String password) {
        user.salt = new byte[16];
        random.nextBytes(user.salt);
        user.passwordHash = hash(user.salt, password);
    }

    private static byte[] hash(byte[] salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return digest.digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** HS256 JWT whose subject is the user id. */
    private String jwt(int userId) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("sub", String.valueOf(userId));
        payload.put("iat", System.currentTimeMillis() / 1000);
        payload.put("jti", randomHex(8));
        String unsigned = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(gson.toJson(payload).getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(jwtSecret, "HmacSHA256"));
            return unsigned + "." + b64.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- providers and appointments

    private Map<String, Object> providerList() {
        List<Object> list = new ArrayList<>();
        for (Provider provider : providers.values()) list.add(providerJson(provider));
        Map<String, Object> answer = message(200, "Providers fetched successfully.");
        answer.put("provider_info", list);
        return answer;
    }

    private static Map<String, Object> providerJson(Provider provider) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", provider.id);
        map.put("first_name", provider.firstName);
        map.put("last_name", provider.lastName);
        map.put("title", provider.title);
        map.put("profile_picture", "");
        map.put("verified", provider.verified);
        return map;
    }

    private Provider provider(String id) throws Refusal {
        Provider provider = id != null && id.matches("\\d+") ? providers.get(Integer.parseInt(id)) : null;
        if (provider == null) throw new Refusal(404, "Provider " + id + " was not found.");
        return provider;
    }

    private Map<String, Object> book(User user, JsonObject request) throws Refusal {
        if (!request.has("appointment") || !request.get("appointment").isJsonObject()) throw missing("appointment");
        JsonObject details = request.getAsJsonObject("appointment");
        Appointment appointment = new Appointment();
        appointment.providerId = provider(required(details, "provider_id")).id;
        appointment.date = required(details, "start_date");
        appointment.time = required(details, "start_time");
        appointment.userId = user.id;
        appointment.symptoms = orEmpty(str(details, "symptoms"));
        appointment.fever = orEmpty(str(details, "fever"));
        appointment.nausea = orEmpty(str(details, "nausea"));
        appointment.comments = orEmpty(str(details, "comments"));
        String slot = str(details, "slot_id");
        appointment.slot = slot != null && slot.matches("\\d+") ? Integer.valueOf(slot) : null;
        appointment.status = "upcoming";
        String text = "Appointment booked successfully.";
        if (request.has("medical_records_access_mangement") && request.get("medical_records_access_mangement").isJsonObject()) {
            JsonObject access = request.getAsJsonObject("medical_records_access_mangement");
            if ("1".equals(str(access, "status"))) {
                grantAccess(user, provider(required(access, "record_access_given_to")));
                text = "Appointment booked successfully. Your medical records are shared with the provider.";
            }
        }
        appointment.id = nextAppointmentId++;
        appointments.put(appointment.id, appointment);
        Map<String, Object> answer = message(201, text);
        answer.put("id", appointment.id);
        return answer;
    }

    private void grantAccess(User user, Provider provider) {
        List<Access> list = accesses.computeIfAbsent(user.id, k -> new ArrayList<>());
        list.removeIf(a -> a.providerId == provider.id);
        Access access = new Access();
        access.providerId = provider.id;
        LocalDate today = LocalDate.now();
        access.startDate = today.toString();
        access.endDate = today.plusYears(1).toString();
        list.add(access);
    }

    private Appointment appointment(User user, int id) throws Refusal {
        Appointment appointment = appointments.get(id);
        if (appointment == null || appointment.userId != user.id) throw new Refusal(404, "Appointment " + id + " was not found.");
        return appointment;
    }

    private List<Appointment> appointmentsOf(User user, boolean upcomingOnly) {
        List<Appointment> list = new ArrayList<>();
        for (Appointment a : appointments.values()) {
            if (a.userId == user.id && (!upcomingOnly || a.status.equals("upcoming"))) list.add(a);
        }
        return list;
    }

    private Map<String, Object> appointmentJson(Appointment a, boolean full) {
        Provider provider = providers.get(a.providerId);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", a.id);
        map.put("provider_id", a.providerId);
        if (full) {
            map.put("status", a.status);
            map.put("reason_for_appointment", "");
            map.put("comments", a.comments);
            map.put("description", "");
            map.put("created_by", a.userId);
            map.put("patient_id", a.userId);
            map.put("fever", a.fever);
            map.put("nausea", a.nausea);
            map.put("symptoms", a.symptoms);
            if (a.slot != null) map.put("duration", a.slot + " Minutes");
        }
        map.put("starts_at_date", a.date);
        map.put("starts_at_time", a.time);
        map.put("provider_name", provider.name());
        map.put("provider_profile_picutre", "");
        map.put("provider_title", provider.title);
        return map;
    }

    private Map<String, Object> upcoming(User user) {
        List<Appointment> list = appointmentsOf(user, true);
        list.sort(Comparator.comparing((Appointment a) -> a.date).thenComparing(a -> a.time).thenComparingInt(a -> a.id));
        List<Object> json = new ArrayList<>();
        for (Appointment a : list) json.add(appointmentJson(a, false));
        Map<String, Object> answer = message(200, json.isEmpty() ? "You have no upcoming appointments." : "Upcoming appointments fetched successfully.");
        answer.put("upcoming_appointments", json);
        return answer;
    }

    private Map<String, Object> history(User user) {
        List<Object> json = new ArrayList<>();
        for (Appointment a : appointmentsOf(user, false)) json.add(appointmentJson(a, true));
        Map<String, Object> answer = message(200, json.isEmpty() ? "You have no appointments yet." : "Appointment history fetched successfully.");
        answer.put("appointment_history", json);
        return answer;
    }

    private Map<String, Object> cancelAppointment(Appointment appointment) throws Refusal {
        if (!appointment.status.equals("upcoming")) {
            throw new Refusal(422, "Appointment " + appointment.id + " is already " + appointment.status + ".");
        }
        appointment.status = "canceled";
        rooms.values().removeIf(r -> r.appointmentId == appointment.id);
        return message(200, "Appointment canceled successfully.");
    }

    private Map<String, Object> startCall(Appointment appointment, JsonObject request) throws Refusal {
        if (!appointment.status.equals("upcoming")) {
            throw new Refusal(422, "Appointment " + appointment.id + " is " + appointment.status + " and cannot be joined.");
        }
        String sid = orEmpty(str(request, "room_sid"));
        Room room = rooms.get(sid);
        if (room != null && room.appointmentId != appointment.id) throw new Refusal(404, "Room " + sid + " was not found.");
        if (room == null) {
            room = new Room();
            room.sid = sid.isEmpty() ? "RM" + randomHex(16) : sid;
            room.appointmentId = appointment.id;
            room.userId = appointment.userId;
            rooms.put(room.sid, room);
        }
        room.token = randomHex(24);
        Map<String, Object> answer = message(200, "Call started.");
        answer.put("data", roomJson(room));
        answer.put("find_call", roomJson(room));
        return answer;
    }

    private Map<String, Object> endCall(User user, JsonObject request) throws Refusal {
        String sid = required(request, "room_sid");
        Room room = rooms.get(sid);
        if (room == null || room.userId != user.id) throw new Refusal(404, "Room " + sid + " was not found.");
        rooms.remove(sid);
        appointments.get(room.appointmentId).status = "completed";
        Map<String, Object> answer = message(200, "Call ended.");
        answer.putAll(roomJson(room));
        return answer;
    }

    private Map<String, Object> roomJson(Room room) {
        Provider provider = providers.get(appointments.get(room.appointmentId).providerId);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("token", room.token);
        map.put("appointment_id", String.valueOf(room.appointmentId));
        map.put("room_sid", room.sid);
        map.put("provider_name", provider.name());
        map.put("provider_profile_picture", "");
        map.put("provider_title", provider.title);
        return map;
    }

    // ---------------------------------------------------------------- family members

    private Member member(User user, int id) throws Refusal {
        Member member = members.get(id);
        if (member == null || member.userId != user.id) throw new Refusal(404, "Family member " + id + " was not found.");
        return member;
    }

    private Map<String, Object> memberList(User user) {
        List<Object> list = new ArrayList<>();
        for (Member m : members.values()) {
            if (m.userId != user.id) continue;
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("id", m.id);
            map.put("name", m.name);
            map.put("relationship", m.relationship);
            map.put("birthday", m.birthday);
            map.put("profile_picture", m.picture);
            list.add(map);
        }
        Map<String, Object> answer = message(200, list.isEmpty() ? "No family members added yet." : "Family members fetched successfully.");
        answer.put("data", list);
        return answer;
    }

    private Map<String, Object> saveMember(User user, Member member, Map<String, Object> form, int status) throws Refusal {
        String name = formValue(form, "name");
        String relationship = formValue(form, "relationship");
        String birthday = formValue(form, "birthday");
        Part avatar = (Part) form.get("avatar");
        member.name = name;
        member.relationship = relationship;
        member.birthday = birthday;
        if (avatar != null) member.picture = store(avatar);
        else if (member.picture == null) member.picture = "";
        if (status == 201) {
            member.id = nextMemberId++;
            member.userId = user.id;
            members.put(member.id, member);
            return message(201, name + " was added to your family members.");
        }
        return message(200, name + " was updated successfully.");
    }

    private static String formValue(Map<String, Object> form, String field) throws Refusal {
        Object value = form.get(field);
        if (!(value instanceof String) || ((String) value).isEmpty()) throw missing(field);
        return (String) value;
    }

    // ---------------------------------------------------------------- medical records

    private Map<String, Object> medicalRecords(User user) {
        List<Object> list = new ArrayList<>();
        if (user.medicalRecord != null) {
            Map<String, Object> entry = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : user.medicalRecord.entrySet()) {
                entry.put(e.getKey(), Map.of("medical_record_value", e.getValue()));
            }
            list.add(entry);
        }
        Map<String, Object> answer = message(200, list.isEmpty() ? "No medical records saved yet." : "Medical records fetched successfully.");
        answer.put("medical_record_data", list);
        return answer;
    }

    private Map<String, Object> updateMedicalRecords(User user, JsonObject request) throws Refusal {
        Map<String, String> record = new LinkedHashMap<>();
        for (String field : new String[] {"pre_existing_conditions", "blood_pressure", "allergies"}) {
            record.put(field, required(request, field));
        }
        user.medicalRecord = record;
        return message(200, "Medical records updated successfully.");
    }

    private Map<String, Object> recordAccess(User user) {
        List<Object> records = new ArrayList<>();
        List<Object> holders = new ArrayList<>();
        for (Access access : accesses.getOrDefault(user.id, List.of())) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("record_access_given_to", access.providerId);
            map.put("record_access_start_date", access.startDate);
            map.put("record_access_end_date", access.endDate);
            records.add(map);
            holders.add(providerJson(providers.get(access.providerId)));
        }
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("medical_records", records);
        entry.put("provider_info", holders);
        Map<String, Object> answer = message(200, records.isEmpty() ? "No provider has access to your medical records." : "Medical record access fetched successfully.");
        answer.put("data", List.of(entry));
        return answer;
    }

    private Map<String, Object> revokeAccess(User user, JsonObject request) throws Refusal {
        String id = required(request, "provider_id");
        List<Access> list = accesses.getOrDefault(user.id, new ArrayList<>());
        if (!list.removeIf(a -> String.valueOf(a.providerId).equals(id))) {
            throw new Refusal(404, "Provider " + id + " has no access to your medical records.");
        }
        return message(200, "Medical record access revoked successfully.");
    }

    // ---------------------------------------------------------------- uploads

    private String store(Part part) {
        String ext = part.filename == null ? "" : part.filename.replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1");
        String name = randomHex(12) + ext.toLowerCase();
        String type = imageType(part.data);
        if (type == null) type = URLConnection.guessContentTypeFromName(name);
        uploads.put(name, new Upload(part.data, type == null ? "application/octet-stream" : type));
        return baseUrl() + "uploads/" + name;
    }

    private static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        if (b.length > 11 && b[0] == 'R' && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') return "image/webp";
        if (b.length > 1 && b[0] == 'B' && b[1] == 'M') return "image/bmp";
        return null;
    }

    private void serveUpload(HttpExchange exchange, String name) throws IOException {
        Upload upload = uploads.get(name);
        if (upload == null) {
            send(exchange, 404, message(404, "File " + name + " was not found."));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", upload.type);
        exchange.sendResponseHeaders(200, upload.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(upload.bytes);
        }
    }

    /** The query parameters, plus the parts of a multipart body (files as Part, text as String). */
    private static Map<String, Object> form(HttpExchange exchange, byte[] body) {
        Map<String, Object> form = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                form.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)).trim());
            }
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (type != null && type.startsWith("multipart/form-data") && boundary.find()) {
            parseMultipart(body, boundary.group(1), form);
        }
        return form;
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, Object> form) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            pos += delimiter.length();
            if (text.startsWith("--", pos)) break;
            int start = text.indexOf("\r\n", pos) + 2;
            int end = text.indexOf("\r\n" + delimiter, start);
            int split = text.indexOf("\r\n\r\n", start);
            if (start < 2 || end < 0 || split < 0 || split > end) break;
            String headers = text.substring(start, split);
            byte[] data = text.substring(split + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"").matcher(headers);
            Matcher filename = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (filename.find()) {
                    if (data.length > 0) {
                        Part part = new Part();
                        part.filename = filename.group(1);
                        part.data = data;
                        form.put(name.group(1), part);
                    }
                } else {
                    form.put(name.group(1), new String(data, StandardCharsets.UTF_8).trim());
                }
            }
            pos = end + 2;
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- JSON helpers

    private static JsonObject json(byte[] body) throws Refusal {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        try {
            JsonElement element = JsonParser.parseString(text);
            if (element.isJsonObject()) return element.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // answered below
        }
        throw new Refusal(400, "The request body is not a JSON object.");
    }

    private static String str(JsonObject object, String key) {
        JsonElement e = object.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    private static String required(JsonObject object, String key) throws Refusal {
        String value = str(object, key);
        if (value == null || value.isEmpty()) throw missing(key);
        return value;
    }

    private static Refusal missing(String field) {
        return new Refusal(422, "Please provide " + field.replace('_', ' ') + ".");
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static Map<String, Object> message(int status, String text) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status_code", status);
        map.put("message", text);
        return map;
    }

    private void send(HttpExchange exchange, int status, Map<String, Object> answer) throws IOException {
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
