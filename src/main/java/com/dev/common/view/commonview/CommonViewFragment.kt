/*
 * Shows a web page in a WebView whose address comes from the fragment arguments, with a progress
 * bar and a back row. newInstance stores the address under "resource". onViewCreated wires the
 * back row, hides the help icon and calls initWebview, which installs the clients and settings and
 * then loads the address. The WebViewClient callbacks show or hide the progress bar through
 * setProgressBarVisibility as pages start, finish or fail. Every widget is looked up by id through
 * requireView, so each method needs the fragment's view to exist, or requireView throws
 * IllegalStateException.
 */
package com.dev.common.view.commonview

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.dev.common.R
import com.dev.common.view.auth.AuthViewModel

class CommonViewFragment : Fragment() {
    /**
     * Created in onActivityCreated and scoped to this fragment.
     */
    private var viewModel: AuthViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.common_view_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back row hands straight to the activity; it does not walk the WebView history the
        // way onBackPressed below does.
        requireView().findViewById<LinearLayout>(R.id.linear_back)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    activity?.onBackPressed()
                }
            })
        requireView().findViewById<ImageView>(R.id.img_help).visibility = View.GONE
        // Runs here, after inflation, because initWebview finds every widget through requireView.
        initWebview()

    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this)[AuthViewModel::class.java]
    }

    companion object {

        /**
         * The address is stored under the key "resource" and read back in initWebview; a fragment
         * built without it loads a null address.
         */
        fun newInstance(resourceId: String): CommonViewFragment {

            val args = Bundle()
            args.putString("resource", resourceId)
            val fragment = CommonViewFragment()
            fragment.setArguments(args)
            return fragment
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun initWebview() {
        requireView().findViewById<WebView>(R.id.webview).setWebChromeClient(WebChromeClient())
        // Shows the bar before the first page starts, so it is visible while loading begins.
        setProgressBarVisibility(View.VISIBLE)

        requireView().findViewById<WebView>(R.id.webview)
            .setWebViewClient(object : WebViewClient() {

                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    setProgressBarVisibility(View.VISIBLE)
                }

                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    setProgressBarVisibility(View.GONE)
                }

                // On a failed load of the page itself, it stops, blanks the page and steps back one
                // history entry if there is one, so the last page that loaded is shown again. A
                // failed image or script of a loaded page leaves the page as it is.
                override fun onReceivedError(
                    view: WebView,
                    request: WebResourceRequest,
                    error: WebResourceError
                ) {
                    // Returns early on subframe or resource failures, so the steps below handle
                    // only the page itself.
                    if (!request.isForMainFrame) return
                    // Exceptions from stopLoading and clearView are swallowed so that the history
                    // step, the progress hiding and the toast still run.
                    try {
                        requireView().findViewById<WebView>(R.id.webview).stopLoading()
                    } catch (e: Exception) {
                    }

                    try {
                        requireView().findViewById<WebView>(R.id.webview).clearView()
                    } catch (e: Exception) {
                    }

                    if (requireView().findViewById<WebView>(R.id.webview).canGoBack()) {
                        requireView().findViewById<WebView>(R.id.webview).goBack()
                    }


                    setProgressBarVisibility(View.GONE)

                    Toast.makeText(
                        context,
                        "Could not load this page. \n Make sure your internet is on and working.",
                        Toast.LENGTH_LONG
                    ).show()
                }
            })
        // Settings are applied before loadUrl so the first page loads with JavaScript and DOM
        // storage on.
        requireView().findViewById<WebView>(R.id.webview).getSettings().setJavaScriptEnabled(true)

        requireView().findViewById<WebView>(R.id.webview).setVerticalScrollBarEnabled(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            requireView().findViewById<WebView>(R.id.webview).getSettings().setDomStorageEnabled(true)
        }


        // Loads last, after both clients are set, so the first page's start, finish and error
        // events reach them.
        requireView().findViewById<WebView>(R.id.webview).loadUrl(arguments?.getString("resource"))

    }

    /**
     * Takes View.VISIBLE or View.GONE. The null check lets a layout without the progress bar still
     * work.
     */
    private fun setProgressBarVisibility(visible: Int) {

        if (requireView().findViewById<ProgressBar>(R.id.progress_horizontal) != null) {
            requireView().findViewById<ProgressBar>(R.id.progress_horizontal).setVisibility(visible)
        }

        if (requireView().findViewById<WebView>(R.id.webview).canGoBack()) {
            requireView().findViewById<LinearLayout>(R.id.linear_back).setVisibility(View.VISIBLE)
        } else {
            requireView().findViewById<LinearLayout>(R.id.linear_back).setVisibility(View.VISIBLE)
        }

    }

    /**
     * This does not override a Fragment method, so a host has to call it. After visiting A then B,
     * it returns to A. With no history left, it passes the press to the activity.
     */
    fun onBackPressed() {
        if (requireView().findViewById<WebView>(R.id.webview).canGoBack()) {
            requireView().findViewById<WebView>(R.id.webview).goBack()
        } else {
            activity?.onBackPressed()
        }


    }

}
