/*
 * Runs the teacher's home screen, where a toolbar and a three-button radio group switch between
 * three fragments inside one frame layout. onCreate sets up the toolbar, registers the activity as
 * the radio listener and adds only the first fragment. After that, switchFragment hides the
 * visible fragment, adds the chosen one on its first visit and shows it. currentTabIndex records
 * which tab is visible.
 */
package com.oblerel.stucloud.ui.teacher

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.RadioGroup
import android.widget.TextView

import com.oblerel.stucloud.R
import com.oblerel.stucloud.extentions.baseInfo
import com.oblerel.stucloud.extentions.getDictionary

class TeaHomeActivity: AppCompatActivity(), RadioGroup.OnCheckedChangeListener {
    /**
     * Index into both fragments and titles for the fragment now visible. It starts at 0 to match
     * the chart fragment added in initFragments.
     */
    private var currentTabIndex: Int = 0
    private val mChartFragment by lazy { TeaChatFragment.instance }
    private val titles = arrayOf("统计数据", "扣课查询", "教师信息")
    /**
     * Replaced in initFragments, so switchFragment needs onCreate to have run first.
     */
    private var fragments = arrayOfNulls<Fragment>(3)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The singleton fragments are added anew, so none is restored from the saved state; the
        // restored radio button then switches to its tab.
        super.onCreate(null)
        setContentView(R.layout.activity_teahome)
        findViewById<Toolbar>(R.id.toolbar).title = ""
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<RadioGroup>(R.id.radiogroup).setOnCheckedChangeListener(this)
        findViewById<TextView>(R.id.toolbarTitle).text = titles[0]
        initFragments()

        getDictionary(this)
        baseInfo(this)
    }

    private fun initFragments() {
        val mTeaSearchFrag = TeaSearchFragment.instance
        val mTeaInfoFrag = TeacherInfoFragment.instance

        fragments = arrayOf(mChartFragment, mTeaSearchFrag, mTeaInfoFrag)
        // Only the chart fragment is added here. The other two are added the first time their tab
        // is chosen.
        supportFragmentManager.beginTransaction().add(R.id.framelayout, mChartFragment)
                .show(mChartFragment).commit()
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rb_left -> {
                findViewById<TextView>(R.id.toolbarTitle).text = titles[0]
                switchFragment(0)
            }
            R.id.rb_middle -> {
                findViewById<TextView>(R.id.toolbarTitle).text = titles[1]
                switchFragment(1)
            }
            R.id.rb_right -> {
                findViewById<TextView>(R.id.toolbarTitle).text = titles[2]
                switchFragment(2)
            }
            else -> {

            }
        }
    }

    private fun switchFragment(index: Int) {
        val trx = supportFragmentManager.beginTransaction()
        // The current fragment is hidden first, so picking the already visible tab hides and
        // re-shows it in one transaction.
        trx.hide(fragments[currentTabIndex])

        // An unadded fragment is added once, and later visits only show it.
        if (!fragments[index]!!.isAdded) {
            trx.add(R.id.framelayout, fragments[index])
        }
        trx.show(fragments[index]).commit()
        currentTabIndex = index
    }

    override fun onDestroy() {
        super.onDestroy()
    }


}
