/*
 * Holds one image URL. It has no Gson annotations, so the property name is the key.
 */
package com.dev.common.models.oauth

class Image(
    var image_url:String?
)
