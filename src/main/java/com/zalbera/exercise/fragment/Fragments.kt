/*
 * Three tab pages that show nothing, since none overrides onCreateView.
 */
package com.zalbera.exercise.fragment

import androidx.fragment.app.Fragment

class StudyFragment : Fragment()
class TestFragment : Fragment()
class HistoryFragment : Fragment()
