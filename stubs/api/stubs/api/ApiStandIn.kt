/*
 * Stands in for the app's PHP REST backend (the server behind BaseUrls().LIVE, with uploads at
 * BaseUrls().IMAGE), which can't be had here. Every path of unnamed.EndPoints is answered from
 * state kept in memory (accounts, tokens, OTP codes, petty cash requests with their spendings,
 * payments, salary advances, notifications, wallets, uploaded files), seeded from
 * stubs/api/seed.json. It binds the loopback address on a free port; ApiStandIn.start() sets the
 * system property "wallet.api.url" that unnamed.RequestService reads.
 *
 * Answers: {success, status_code, status_message, message, data} as BaseModel reads them
 * (status_code 0 on aouth/ paths, as AccountFragment expects; 1 elsewhere, as MainMenuFragment's
 * charts expect). A refusal is a 4xx status with {success: false, status_code, status_message,
 * message, errors}, the error body ErrorUtils.parseError reads.
 * Request status codes and names: 1 Pending, 2 Approved, 3 Rejected, 4 Disbursed, 7 Returned;
 * the update actions the app sends carry the code they lead to (2 accept, 3 reject,
 * 4 disburse with an amount, 7 return of the balance).
 */
package stubs.api

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.math.BigDecimal
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors

private typealias J = JsonObject

/** A refusal: the HTTP status, status_message, message and errors of the error body. */
private class Fail(val code: Int, val status: String, message: String, val errors: List<String> = listOf(message)) :
    Exception(message)

private fun J.s(k: String): String? = get(k)?.takeIf { !it.isJsonNull && it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() }
private fun J.i(k: String): Int? = s(k)?.toBigDecimalOrNull()?.toInt()
private fun J.money(k: String): BigDecimal = s(k)?.toBigDecimalOrNull() ?: BigDecimal.ZERO
private fun J.put(k: String, v: Any?): J = apply {
    when (v) {
        null -> remove(k)
        is JsonElement -> add(k, v)
        is BigDecimal -> addProperty(k, money(v))
        is Number -> addProperty(k, v)
        is Boolean -> addProperty(k, v)
        else -> addProperty(k, v.toString())
    }
}

private fun money(v: BigDecimal): String = v.stripTrailingZeros().toPlainString()
private fun phone(v: String?): String? = v?.filter(Char::isDigit)?.takeIf { it.isNotEmpty() }
private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
private fun array(items: List<JsonElement>) = JsonArray().also { a -> items.forEach { a.add(it) } }

object ApiStandIn {
    private val gson = Gson()
    private var server: HttpServer? = null

    /** Where the app reaches it, e.g. http://host:port/ ; set by start(). */
    lateinit var baseUrl: String
        private set

    private var seq = 0
    private lateinit var version: String
    private val departments = mutableListOf<J>()
    private val categories = mutableListOf<J>()
    private val wallets = linkedMapOf<String, BigDecimal>()
    private val accounts = mutableListOf<J>()
    private val tokens = mutableMapOf<String, Int>()
    private val otps = mutableMapOf<Int, String>()
    private val pettyCash = mutableListOf<J>()
    private val payments = mutableListOf<J>()
    private val advances = mutableListOf<J>()
    private val notifications = mutableListOf<J>()
    private val uploads = mutableMapOf<String, ByteArray>()

    private class Kind(val label: String, val intent: String, val list: MutableList<J>)

    private val petty = Kind("petty cash", "OnPettyCash", pettyCash)
    private val advance = Kind("salary advance", "OnSalaryAdvance", advances)
    private val statusNames = mapOf(1 to "Pending", 2 to "Approved", 3 to "Rejected", 4 to "Disbursed", 7 to "Returned")
    private val stamps = mapOf(2 to "accepted_at", 3 to "rejected_at", 4 to "disbursed_at", 7 to "returned_at")

    /**
     * Starts the server once (later calls reuse it), points the system property wallet.api.url at
     * its base URL and returns that URL.
     */
    @JvmStatic
    @Synchronized
    fun start(): String {
        if (server == null) serve()
        System.setProperty("wallet.api.url", baseUrl)
        return baseUrl
    }

    private fun serve() {
        seed(gson.fromJson(File("stubs/api/seed.json").readText(), J::class.java))
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        s.createContext("/") { handle(it) }
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "api-stand-in").apply { isDaemon = true } }
        s.start()
        val host = s.address.address.hostAddress.let { if (':' in it) "[$it]" else it }
        baseUrl = "http://$host:${s.address.port}/"
        server = s
    }

    private fun seed(seed: J) {
        version = seed.s("app_version")!!
        seed.getAsJsonArray("departments").forEach { departments += it.asJsonObject }
        seed.getAsJsonArray("categories").forEach { categories += it.asJsonObject }
        seed.getAsJsonObject("wallets").entrySet().forEach { (k, v) -> wallets[k] = v.asBigDecimal }
        seed.getAsJsonArray("accounts").forEach {
            accounts += it.asJsonObject.let { a -> a.put("id", ++seq).put("achve_status", a.i("achve_status") ?: 0) }.put("created_at", now()).put("updated_at", now())
        }
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        val bytes = ex.requestBody.readBytes()
        val file = synchronized(this) { uploads[path] }
        if (file != null) return send(ex, 200, file, URLConnection.guessContentTypeFromName(path) ?: "application/octet-stream")
        val (code, answer) = try {
            synchronized(this) { 200 to route(path, ex, bytes) }
        } catch (e: Exception) {
            val f = e as? Fail ?: Fail(500, "Server Error", "Encountered an error: $e")
            f.code to J().put("success", false).put("status_code", f.code).put("status_message", f.status)
                .put("message", f.message).put("errors", array(f.errors.map(::JsonPrimitive)))
        }
        send(ex, code, gson.toJson(answer).toByteArray(), "application/json; charset=utf-8")
    }

    private fun send(ex: HttpExchange, code: Int, body: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun ok(data: JsonElement?, code: Int = 1, message: String = "Success") =
        J().put("success", true).put("status_code", code).put("status_message", "OK").put("message", message).put("data", data)

    private fun route(path: String, ex: HttpExchange, bytes: ByteArray): J {
        val b = runCatching { gson.fromJson(String(bytes, Charsets.UTF_8), J::class.java) }.getOrNull() ?: J()
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val caller = tokens[token]?.let(::account)
        val who = { caller ?: throw Fail(401, "Unauthorized", "Your session has expired, sign in again") }
        val admin = { who().also { if (it.s("role") != "Admin") throw Fail(403, "Forbidden", "Only an admin can do this") } }
        return when (path) {
            "aouth/signin.php" -> signIn(b, "Employee")
            "aouth/admin_signin.php" -> signIn(b, "Admin")
            "aouth/signup.php" -> signUp(b)
            "aouth/sendPasswordCode.php" -> sendCode(b, "Employee")
            "aouth/admin_sendPasswordCode.php" -> sendCode(b, "Admin")
            "aouth/updatePassword.php" -> updatePassword(b, "Employee")
            "aouth/admin_updatePassword.php" -> updatePassword(b, "Admin")
            "aouth/update.php", "aouth/admin_update.php" -> ok(profile(updateProfile(who(), b), token), 0, "Profile updated")
            "aouth/updateFirebaseToken.php", "aouth/admin_updateFirebaseToken.php" ->
                ok(profile(who().put("firebase_token", b.s("firebase_token")).put("updated_at", now()), token), 0)
            "aouth/departments.php" -> ok(array(departments), 0)
            "aouth/app_status.php" -> ok(J().put("id", 1).put("version_code", version), 0)
            "aouth/account_status.php" -> who().let {
                ok(profile(it, token), 0, if (it.i("achve_status") == 1) "Your account is inactive, contact your administrator" else "Your account is active")
            }
            "pettycash/categories.php" -> who().let { ok(array(categories.map(::category)), message = "Categories") }
            "pettycash/create.php" -> create(petty, b, who())
            "advance/create.php" -> create(advance, b, who())
            "pettycash/view.php" -> ok(render(find(petty, b.i("id"), who())))
            "advance/view.php" -> ok(render(find(advance, b.i("id"), who())))
            "pettycash/pettycash.php" -> who().let { me -> list(pettyCash.filter { it.i("employee_id") == me.i("id") }, mine = true) }
            "advance/advance.php" -> who().let { me -> list(advances.filter { it.i("employee_id") == me.i("id") }, mine = true) }
            "pettycash/admin_pettycash.php" -> admin().let { list(filtered(pettyCash, b)) }
            "advance/admin_advance.php" -> admin().let { list(filtered(advances, b)) }
            "pettycash/pettycash_payments.php" -> admin().let { list(filtered(payments, b)) }
            "pettycash/send_money.php" -> sendMoney(b, admin())
            "pettycash/update.php" -> act(petty, b, who())
            "advance/update.php" -> act(advance, b, who())
            "spending/create.php" -> spend(b, who())
            "notifications/notifications.php", "notifications/adminNotofications.php" -> ok(array(mine(who())), message = "Notifications")
            "notifications/count.php" -> ok(JsonPrimitive(mine(who()).count { it.s("status") == "un-read" }))
            "notifications/update.php" -> who().let { me ->
                val n = mine(me).firstOrNull { it.i("id") == b.i("id") } ?: throw Fail(404, "Not Found", "No such notification")
                n.put("status", "read").put("updated_at", now())
                ok(array(mine(me)), message = "Notification read")
            }
            "admin/balance.php" -> admin().let { wallet("balance", 1) }
            "admin/RenlarixBalance.php" -> admin().let { wallet("Renlarix", 2) }
            "admin/ZaldaBalance.php" -> admin().let { wallet("Zalda", 3) }
            "admin/daproimBalance.php" -> admin().let { wallet("daproim", 4) }
            "common_resource/api/upload/v3.php" -> upload(ex, bytes)
            else -> throw Fail(404, "Not Found", "No such endpoint: /$path")
        }
    }

    private fun account(id: Int?): J? = accounts.firstOrNull { it.i("id") == id }
    private fun account(role: String, contact: String?): J? =
        accounts.firstOrNull { it.s("role") == role && phone(it.s("contact")) == (phone(contact) ?: return null) }

    private fun profile(a: J, token: String? = null): J = a.deepCopy().apply {
        remove("password")
        put("wiselywallet_admin", if (account("Admin", a.s("contact")) != null) 1 else 0)
        put("department", departments.firstOrNull { it.i("id") == a.i("departmentId") })
        put("token", token)
    }

    private fun issueToken(a: J): String = UUID.randomUUID().toString().also { tokens[it] = a.i("id")!! }

    private fun signIn(b: J, role: String): J {
        val a = account(role, b.s("contact"))
            ?: throw Fail(404, "Not Found", "No ${role.lowercase()} account uses this phone number")
        if (a.s("password") != b.s("password")) throw Fail(401, "Unauthorized", "Wrong phone number or password")
        return ok(profile(a, issueToken(a)), 0, "Signed in")
    }

    private fun departmentOf(b: J): Int? =
        (b.i("departmentId") ?: (b.get("department") as? J)?.i("id"))?.takeIf { d -> d != 0 && departments.any { it.i("id") == d } }

    private fun signUp(b: J): J {
        val missing = listOf("firstname", "contact", "password").filter { b.s(it) == null }
        if (missing.isNotEmpty()) throw Fail(422, "Unprocessable Entity", "Fill in every field", missing.map { "$it is required" })
        if (account("Employee", b.s("contact")) != null) throw Fail(409, "Conflict", "An account already uses this phone number")
        val department = departmentOf(b) ?: throw Fail(422, "Unprocessable Entity", "Choose your department")
        val a = J().put("id", ++seq).put("role", "Employee").put("departmentId", department).put("achve_status", 0)
        listOf("firstname", "surname", "lastname", "contact", "email", "password").forEach { a.put(it, b.s(it)) }
        accounts += a.put("created_at", now()).put("updated_at", now())
        return ok(profile(a, issueToken(a)), 0, "Account created")
    }

    private fun sendCode(b: J, role: String): J {
        val a = account(role, b.s("contact")) ?: throw Fail(404, "Not Found", "No account uses this phone number")
        val code = (1000..9999).random().toString()
        otps[a.i("id")!!] = code
        return ok(profile(a).put("otpCode", code), 0, "A code was sent to your phone")
    }

    private fun updatePassword(b: J, role: String): J {
        val a = account(role, b.s("contact")) ?: throw Fail(404, "Not Found", "No account uses this phone number")
        val password = b.s("password") ?: throw Fail(422, "Unprocessable Entity", "Enter a new password")
        otps.remove(a.i("id")) ?: throw Fail(403, "Forbidden", "Request a code before setting a new password")
        return ok(profile(a.put("password", password).put("updated_at", now())), 0, "Password updated")
    }

    private fun updateProfile(a: J, b: J): J {
        listOf("firstname", "surname", "lastname", "contact", "email").forEach { k -> b.s(k)?.let { a.put(k, it) } }
        departmentOf(b)?.let { a.put("departmentId", it) }
        return a.put("updated_at", now())
    }

    private fun category(c: J) = J().put("id", c.i("id")).put("category", c.s("category"))
    private fun categoryOf(b: J) = categories.firstOrNull { it.i("id") == b.i("category_id") }
        ?: throw Fail(422, "Unprocessable Entity", "Choose a category")
    private fun amount(b: J, k: String): BigDecimal = b.s(k)?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 }
        ?: throw Fail(422, "Unprocessable Entity", "Enter an amount above 0")

    /** Disbursements and payments leave the wallet of the request's category (salary advances: the main one). */
    private fun walletOf(r: J) = categories.firstOrNull { it.i("id") == r.i("category_id") }?.s("wallet") ?: "balance"

    private fun move(wallet: String, by: BigDecimal) {
        val left = wallets.getValue(wallet) + by
        if (left.signum() < 0) throw Fail(422, "Unprocessable Entity", "Insufficient balance in the $wallet wallet")
        wallets[wallet] = left
    }

    private fun wallet(name: String, id: Int) = ok(J().put("id", id).put("amount", wallets.getValue(name)).put("created_at", now()), message = name)

    /** A request as the app reads it: the employee's and the acting admin's profiles filled in. */
    private fun render(r: J): J = r.deepCopy().apply {
        put("employee", r.i("employee_id")?.let(::account)?.let { profile(it) })
        put("admin", r.i("admin_id")?.let(::account)?.let { profile(it) })
    }

    /** An employee's own list (mine) carries no "employee": BaseRecyclerAdapter picks the employee rows by that. */
    private fun list(items: List<J>, mine: Boolean = false): J {
        val requests = array(items.map { r -> render(r).apply { if (mine) remove("employee") } })
        return ok(J().put("total_balance", items.fold(BigDecimal.ZERO) { t, r -> t + r.money("balance") }).put("requests", requests))
            .put("requests", requests)
    }

    /** The admin lists take the status spinner's position: 0 lists all, any other the requests with that status_code. */
    private fun filtered(all: List<J>, b: J) = b.i("status_code").let { c -> if (c == null || c == 0) all else all.filter { it.i("status_code") == c } }

    private fun find(kind: Kind, id: Int?, caller: J): J = kind.list.firstOrNull { it.i("id") == id }
        ?.takeIf { caller.s("role") == "Admin" || it.i("employee_id") == caller.i("id") }
        ?: throw Fail(404, "Not Found", "No such ${kind.label} request")

    private fun notify(to: Int?, title: String, message: String, intent: String, resource: Int?) {
        notifications += J().put("id", ++seq).put("employee_id", to).put("title", title).put("message", message)
            .put("intent", intent).put("resource_id", resource).put("status", "un-read").put("created_at", now()).put("updated_at", now())
    }

    private fun mine(me: J) = notifications.filter { it.i("employee_id") == me.i("id") }.reversed()

    private fun name(a: J?) = listOfNotNull(a?.s("firstname"), a?.s("lastname")).joinToString(" ")

    private fun create(kind: Kind, b: J, caller: J): J {
        val amount = amount(b, "requested_amount")
        val r = J().put("id", ++seq).put("employee_id", caller.i("id")).put("requested_amount", amount)
            .put("status_code", 1).put("status_name", statusNames[1]).put("created_at", now()).put("updated_at", now())
            .put("disbursed_amount", "0").put("spent_amount", "0").put("returned_amount", "0").put("balance", "0")
        if (kind === petty) {
            val c = categoryOf(b)
            r.put("category_id", c.i("id")).put("category", category(c)).put("description", b.s("description")).put("spending", JsonArray())
        }
        kind.list += r
        accounts.filter { it.s("role") == "Admin" }.forEach {
            notify(it.i("id"), "New ${kind.label} request", "${name(caller)} asks for ${money(amount)} Ksh", kind.intent, r.i("id"))
        }
        return ok(render(r), message = "Request sent")
    }

    /** update.php: accept (2) from Pending or Rejected, reject (3) from Pending or Approved, disburse (4) an Approved one, return (7) a balance. */
    private fun act(kind: Kind, b: J, caller: J): J {
        val r = find(kind, b.i("id"), caller)
        val code = r.i("status_code")
        val action = b.i("action")
        val from = mapOf(2 to listOf(1, 3), 3 to listOf(1, 2), 4 to listOf(2), 7 to listOf(4, 7))[action]
            ?: throw Fail(422, "Unprocessable Entity", "Unknown action $action")
        val admin = caller.s("role") == "Admin"
        if (admin == (action == 7)) throw Fail(403, "Forbidden", "You can't do this to this request")
        if (code !in from) throw Fail(409, "Conflict", "A ${r.s("status_name")} request can't be ${statusNames[action]}")
        if (action == 4) {
            val amount = amount(b, "amount")
            move(walletOf(r), amount.negate())
            r.put("disbursed_amount", amount).put("balance", amount)
        }
        if (action == 7) {
            val amount = amount(b, "amount")
            if (amount > r.money("balance")) throw Fail(422, "Unprocessable Entity", "You can return at most ${money(r.money("balance"))} Ksh")
            move(walletOf(r), amount)
            r.put("returned_amount", r.money("returned_amount") + amount).put("balance", r.money("balance") - amount)
        }
        if (admin) r.put("admin_id", caller.i("id"))
        r.put("status_code", action).put("status_name", statusNames[action]).put(stamps[action]!!, now()).put("updated_at", now())
        if (admin) notify(r.i("employee_id"), "${kind.label.replaceFirstChar { it.uppercase() }} request ${statusNames[action]}",
            "Your request of ${r.s("requested_amount")} Ksh was ${statusNames[action]?.lowercase()}" +
                (if (action == 4) ": ${r.s("disbursed_amount")} Ksh sent" else ""), kind.intent, r.i("id"))
        return ok(render(r), message = "Request ${statusNames[action]?.lowercase()}")
    }

    private fun spend(b: J, caller: J): J {
        val r = find(petty, b.i("request_id"), caller)
        if (r.i("employee_id") != caller.i("id")) throw Fail(403, "Forbidden", "This request is not yours")
        if (r.i("status_code") != 4) throw Fail(409, "Conflict", "Spendings go on a disbursed request only")
        val amount = amount(b, "amount_spent")
        if (amount > r.money("balance")) throw Fail(422, "Unprocessable Entity", "Only ${money(r.money("balance"))} Ksh is left on this request")
        r.put("spent_amount", r.money("spent_amount") + amount).put("balance", r.money("balance") - amount).put("updated_at", now())
        val s = J().put("id", ++seq).put("request_id", r.i("id")).put("amount_spent", amount).put("description", b.s("description"))
            .put("receipt_image_url", b.s("receipt_image_url")).put("created_at", now()).put("updated_at", now())
        r.getAsJsonArray("spending").add(s)
        return ok(s, message = "Spending recorded")
    }

    private fun sendMoney(b: J, caller: J): J {
        val c = categoryOf(b)
        val amount = amount(b, "requested_amount")
        val mobile = b.s("mobile") ?: throw Fail(422, "Unprocessable Entity", "Enter the recipient's number")
        move(c.s("wallet")!!, amount.negate())
        val p = J().put("id", ++seq).put("admin_id", caller.i("id")).put("category_id", c.i("id")).put("category", category(c))
            .put("requested_amount", amount).put("disbursed_amount", amount).put("mobile", mobile).put("num", b.i("num"))
            .put("description", b.s("description")).put("status_code", 4).put("status_name", statusNames[4])
            .put("created_at", now()).put("disbursed_at", now()).put("updated_at", now())
        payments += p
        return ok(render(p), message = "Sent ${money(amount)} Ksh to $mobile")
    }

    /** v3.php: stores the multipart body's file part and answers the URL it is served back at. */
    private fun upload(ex: HttpExchange, bytes: ByteArray): J {
        val boundary = ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
            ?.takeIf { it.isNotEmpty() } ?: throw Fail(400, "Bad Request", "Send the file as multipart/form-data")
        val part = String(bytes, Charsets.ISO_8859_1).split("--$boundary")
            .firstOrNull { "filename=\"" in it.substringBefore("\r\n\r\n") } ?: throw Fail(422, "Unprocessable Entity", "No file in the upload")
        val name = part.substringAfter("filename=\"").substringBefore('"').replace(Regex("[^A-Za-z0-9._-]"), "_")
        val key = "common_resource/uploads/${++seq}-$name"
        uploads[key] = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        val url = baseUrl + key
        return ok(J().put("urls", array(listOf(J().put("hyperLinkUrl", url).put("physicalUrl", url)))), message = "Uploaded")
    }
}

/** Runs the stand-in on its own: prints its base URL and serves until stopped. */
fun main() {
    println(ApiStandIn.start())
    Thread.currentThread().join()
}
