/*
 * Hosts the student home screen: a toolbar and a radio group that switch among four singleton
 * fragments sharing one container. onCreate sets up the toolbar and listener, shows the first
 * title, builds the fragments and starts a version check. Only the learn-record fragment is added
 * at start; switchFragment adds each of the others the first time it is chosen and afterwards only
 * hides and shows them, so their views and state survive tab changes. currentTabIndex records
 * which fragment is visible, so the next switch knows which one to hide.
 */
package com.oblerel.stucloud.ui.parent

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AppCompatActivity
import android.widget.RadioGroup
import com.oblerel.stucloud.R
import com.oblerel.stucloud.ui.ChatFragment
import com.oblerel.stucloud.utils.UpdataManager
import kotlinx.android.synthetic.main.activity_stuhome.*

class StuHomeActivity : AppCompatActivity(), RadioGroup.OnCheckedChangeListener {

    // Being lazy, the singleton is only looked up on its first access, in initFragments.
    private val mLearnRecordFrag by lazy { LearnRecordFragment.instance }

    // Indexed in step with fragments and with the radio buttons rb_left, rb_middle, rb_right and
    // rb_end.
    private val titles = arrayOf("学习记录", "看课统计", "剩余课时", "我的")

    private var currentTabIndex = 0; // 当前fragment的index

    // Replaced in initFragments by a four-element array whose indices 0 to 3 match the tabs.
    private var fragments = arrayOfNulls<Fragment>(3)

    private var province: String = ""

    private var city: String = ""

    private var district: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        // The singleton fragments are added anew, so none is restored from the saved state; the
        // restored radio button then switches to its tab.
        super.onCreate(null)
        setContentView(R.layout.activity_stuhome)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        radiogroup.setOnCheckedChangeListener(this)
        toolbarTitle.text = titles[0]
        initFragments()
        val mupdata = UpdataManager(this)
        mupdata.checkVersion()
    }

    private fun initFragments() {
        val mRestClassFrag = RestClassFragment.instance
        val mChartFrag = ChatFragment.getInstance()
        val mInfoFrag = StudentInfoFragment.instance
        fragments = arrayOf(mLearnRecordFrag, mChartFrag, mRestClassFrag, mInfoFrag)
        // 添加显示第一个fragment
        supportFragmentManager.beginTransaction()
                .add(R.id.framelayout, mLearnRecordFrag)
                .show(mLearnRecordFrag).commit()
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rb_left -> {
                toolbarTitle.text = titles[0]
                switchFragment(0)
            }
            R.id.rb_middle -> {
                toolbarTitle.text = titles[1]
                switchFragment(1)
            }
            R.id.rb_right -> {
                toolbarTitle.text = titles[2]
                switchFragment(2)
            }
            R.id.rb_end -> {
                toolbarTitle.text = titles[3]
                switchFragment(3)
            }
        }
    }

    private fun switchFragment(index: Int) {
        val trx: FragmentTransaction = supportFragmentManager.beginTransaction()
        trx.hide(fragments[currentTabIndex]) // 隐藏当前fragment

        // The isAdded check stops the same fragment being added to the container twice, which the
        // fragment manager rejects.
        if (!fragments[index]!!.isAdded) {
            trx.add(R.id.framelayout, fragments[index])
        }
        trx.show(fragments[index]).commit() // 显示目标tab
        // If the chosen index equals the current one, the hide and show land in the same
        // transaction and the fragment stays visible.
        currentTabIndex = index // 更新目标tab为当前tab
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
