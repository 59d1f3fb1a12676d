/*
 * Declares an empty class named PettyCashRequestsSource with no members or behaviour.
 */
package com.dev.common.sources

class PettyCashRequestsSource
