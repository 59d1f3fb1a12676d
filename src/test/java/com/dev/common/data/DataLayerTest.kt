/*
 * Checks the data layer directly, without screens. It covers the profile and flags
 * PrefrenceManager stores, how ErrorUtils reads error bodies and refused answers, how
 * SalaryAdvanceRepository handles empty bodies, the Room Converters and the profile DAO. Every
 * object is built from the test Application, so shared preferences and the database belong to that
 * run.
 */
package com.dev.common.data

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.dev.common.data.local.AppDatabase
import com.dev.common.data.local.Converters
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.models.oauth.Department
import com.dev.common.models.oauth.Oauth
import com.dev.common.models.oauth.Profile
import com.dev.common.repositories.auth.OauthRepository
import com.dev.common.repositories.salaryAdvance.SalaryAdvanceRepository
import com.dev.common.utils.custom.Status
import com.dev.common.utils.ErrorUtils
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun storedProfileRoundTripsAndBrokenOrMissingOneGivesAnEmptyProfile() {
        val prefs = PrefrenceManager(context)
        // Before anything is saved, getProfile still gives an Oauth with a non-null profile whose
        // id is null, so the !! here holds on an empty store.
        assertNull(prefs.getProfile().profile!!.id)

        prefs.saveProfile(Oauth(Profile("Ann", "Doe", "ann@x.example", "0700000001", "pw").apply {
            id = 7; token = "t-7"; firebaseToken = "fcm"
        }))
        // A separately built PrefrenceManager reads the token back, so the saved profile is not
        // tied to the instance that wrote it.
        assertEquals("t-7", PrefrenceManager(context).getProfile().profile!!.token)
        // The firebase token saved inside the profile is also returned by getFirebase.
        assertEquals("fcm", prefs.getFirebase())

        // Unparsable text under the profile's key makes getProfile fall back to an empty profile
        // instead of throwing.
        prefs.savePrefs("PettyCash_user_profile", "{not json")
        assertNull(prefs.getProfile().profile!!.id)

        // Setting the willing switch after the admin flag leaves the admin flag at 1, so the two
        // values are kept apart.
        prefs.setIsAdminLoggedin(1)
        prefs.setIswillingswitch(0)
        assertEquals(1, prefs.getIsAdminLoggedIn())
    }

    @Test
    fun errorBodyBecomesTheMessageAndErrors() {
        // The body carries both status_message and message; parseError takes errorMessage from
        // message and errors from the list.
        val body = ResponseBody.create(
            MediaType.parse("application/json"),
            """{"status_message":"Refused","message":"Wrong password","errors":["password"]}"""
        )
        val error = ErrorUtils().parseError(Response.error<Oauth>(401, body))
        assertEquals("Wrong password", error.errorMessage)
        assertEquals(listOf("password"), error.errors)

        // A 200 answer whose success flag is false is still parsed as an error, and its message
        // becomes errorMessage.
        val refused = Oauth().apply { success = false; message = "Unknown number" }
        assertEquals("Unknown number", ErrorUtils().parseError(Response.success(refused)).errorMessage)

        SalaryAdvanceRepository(RuntimeEnvironment.getApplication()).run {
            // Null bodies given to both salary-advance handlers end in ERROR on the matching
            // LiveData. The looper is idled before reading because the values arrive through it.
            onResponseSalaryAdvanceRequests(Response.success(null), SalaryAdvanceRepository.Observable.SALARYADVANCES)
            onResponseSalaryAdvanceRequest(Response.success(null), SalaryAdvanceRepository.Observable.VIEWSALARYADVANCE)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf(Status.ERROR, Status.ERROR), listOf(salaryAdvanceRequests.value?.status, viewSalaryAdvanceRequest.value?.status))
        }
    }

    @Test
    fun convertersRoundTripAndNullListsReadBackEmpty() {
        val converters = Converters()
        // A null element survives the round trip, and a null list reads back as an empty list, not
        // null.
        assertEquals(listOf("a", null), converters.stringToList(converters.listToString(listOf("a", null))))
        assertEquals(emptyList<String>(), converters.stringToList(converters.listToString(null)))
        // A Department turned into text and back keeps its name.
        val department = converters.toDepartment(converters.fromDepartment(Department().apply { id = 3; department = "Finance" }))
        assertEquals("Finance", department!!.department)
        assertEquals("content://x/1", converters.toString(converters.fromString("content://x/1")))
    }

    @Test
    fun profileIsSavedAndFetchedThroughRoomKeepingOneRow() {
        // getDatabase is nullable by type, hence the !!, and assertSame shows it hands back one
        // shared instance.
        val dao = AppDatabase.getDatabase(context)!!.profileDao()
        assertSame(AppDatabase.getDatabase(context), AppDatabase.getDatabase(context))
        dao.insertProfile(Profile().apply { id = 1; first_name = "Old" })
        // After delete, updateFirebaseToken runs with no stored row, and the fetch after it still
        // gives null.
        dao.delete()
        OauthRepository(RuntimeEnvironment.getApplication()).updateFirebaseToken()
        assertNull(dao.fetch())
        // fetch returns the row of id 2 with its nested Department intact.
        dao.insertProfile(Profile().apply { id = 2; first_name = "Ann"; department = Department().apply { department = "Ops" } })
        val stored = dao.fetch()!!
        assertEquals(2, stored.id)
        assertEquals("Ops", stored.department!!.department)
    }
}
