package cn.selvenor.pc;

import cn.selvenor.main.BaseActivity;

public class PackageListAct extends BaseActivity {}
