/*
 * Writes debug log lines whose payload is first serialized to JSON with Gson. If serialization
 * throws, the stack trace is printed and the exception message is logged under the same tag
 * instead.
 */
package com.dev.common.utils

import com.google.gson.Gson

class Logs {
 companion object{
     fun d(tag: String, message: Any?) {
         try {
             val gson = Gson()
             val json = gson.toJson(message)
             android.util.Log.d(tag,json)
         }catch (e:Exception){
             e.printStackTrace()
             android.util.Log.d(tag, e.message)

         }
     }

     /**
      * Logs the text and the JSON form of data joined by " - ", for example "loaded - {\"id\":1}".
      */
     fun d(tag: String, message: String, data: Any?) {
         try {
             val gson = Gson()
             val json = gson.toJson(data)
             android.util.Log.d(tag, "$message - $json")
         }catch (e:Exception){
             e.printStackTrace()
             android.util.Log.d(tag, e.message)
         }
     }
 }
}
