/*
 * Fills in and submits the feedback form of CustomerServiceActivity, checking the messages for
 * empty fields, the request body that reaches the server, and how the screen closes once the
 * answer arrives. One test destroys the screen before that answer and checks that no toast
 * follows; another leaves through the title bar without sending anything.
 */
package com.tordarel.pyp

import android.view.View
import android.widget.EditText
import com.common.game.ui.activity.CustomerServiceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import testsupport.AppTest

/** The customer-service screen: the feedback form of CustomerServiceFragment. */
class CustomerServiceTest : AppTest() {

    @Test
    fun feedbackNeedsContentAndContactThenIsPostedAndTheScreenCloses() {
        val screen = launch(CustomerServiceActivity::class.java).get()
        val commit = screen.findViewById<View>(R.id.tv_commit)

        // Content is checked before contact, so with both fields empty only the content message
        // appears.
        commit.performClick()
        assertEquals("请先填写您的问题", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.et_content).setText("关卡打不开")
        commit.performClick()
        assertEquals("请填写您的联系方式", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)

        screen.findViewById<EditText>(R.id.et_contact).setText("13800000000")
        commit.performClick()
        // The screen finishes only after the server answers, so the test waits for that instead of
        // asserting right away.
        waitFor("the screen to close") { screen.isFinishing }
        assertEquals("提交成功，谢谢您的反馈", ShadowToast.getTextOfLatestToast())
        // single() would fail if the form had been posted more than once.
        val feedback = server.bodiesOf("/callshow-account/api/user/feedback").single()
        assertEquals("关卡打不开", feedback["content"].asString)
        assertEquals("13800000000", feedback["contact"].asString)
    }

    @Test
    fun leavingBeforeTheFeedbackIsAnsweredEndsQuietly() {
        val controller = launch(CustomerServiceActivity::class.java)
        val screen = controller.get()
        screen.findViewById<EditText>(R.id.et_content).setText("关卡打不开")
        screen.findViewById<EditText>(R.id.et_contact).setText("13800000000")
        screen.findViewById<View>(R.id.tv_commit).performClick()
        // The screen is destroyed while the request is still in flight.
        controller.pause().stop().destroy()

        waitFor("the feedback") { server.bodiesOf("/callshow-account/api/user/feedback").isNotEmpty() }
        // The answer comes back on a background thread; alternating looper time with real sleeps
        // gives it about half a second to be posted to the main thread and handled there.
        repeat(50) { idleFor(10); Thread.sleep(10) } // the answer reaches the main thread
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun titleBarBackClosesTheScreen() {
        val screen = launch(CustomerServiceActivity::class.java).get()
        screen.findViewById<View>(R.id.iv_titlebar_back).performClick()
        assertTrue(screen.isFinishing)
        // Leaving through the back button sends no request at all.
        assertTrue(server.requests().isEmpty())
    }
}
