/*
 * Holds the base addresses: one for API calls, one for uploads.
 */
package unnamed

class BaseUrls {
    var LIVE: String = "https://api.hrms.example/hrms/api2/v1/"
    var IMAGE: String = "https://api.hrms.example/hrms/api2/v1/common_resource/api/upload/"
}
