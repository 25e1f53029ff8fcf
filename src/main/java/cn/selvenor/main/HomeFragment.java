package cn.selvenor.main;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.selvenor.domain.Course;

/** 首页 */
public class HomeFragment extends Fragment {
	public Bundle savedState;
	public String category;
	public Course course;
}
