/*
 * Forwards notification requests to NotificationsRepository and republishes its results through
 * one MediatorLiveData. The repository's observable is added as a source in init, so values from
 * both the employee and the admin request reach observers of observeNotifications(). Callers
 * trigger a load, then read the outcome there.
 */
package com.dev.common.view.notifications.ui.notifications

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.dev.common.models.notifications.Notification
import com.dev.common.models.notifications.NotificationsResponse
import com.dev.common.repositories.notifications.NotificationsRepository
import com.dev.common.utils.custom.Resource

class NotificationsViewModel(application: Application) : AndroidViewModel(application) {

    private var notificationRepository: NotificationsRepository = NotificationsRepository(application)
    private val notificationsObservable: MediatorLiveData<Resource<NotificationsResponse>> = MediatorLiveData()

    init {
        // The mediator forwards repository values only while it has an active observer.
        notificationsObservable.addSource(notificationRepository.notificationsObservable, object : Observer<Resource<NotificationsResponse>>{
            override fun onChanged(t: Resource<NotificationsResponse>) {
                notificationsObservable.value = t
            }
        })
    }

    fun getNotifications() {
        notificationRepository.getNotifications()
    }

    fun getAdminNotifications(){
        notificationRepository.getadminNotifications()
    }

    /**
     * Returned as LiveData so observers cannot set values themselves.
     */
    fun observeNotifications(): LiveData<Resource<NotificationsResponse>> {
        return notificationsObservable
    }

    fun readNotification(notification: Notification){
        notificationRepository.readNotification(notification)
    }
}
