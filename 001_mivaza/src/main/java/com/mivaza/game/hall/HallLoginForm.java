/*
 * Login form. It takes a user name and password, checks that both are non-blank, shows a progress
 * gauge and asks HallData to send the login. Building the form registers it with HallData and
 * starts the network thread, so the form must exist before any login is sent. The public methods
 * show the login's progress and result on the form. loginSuccessful releases the form and switches
 * the display to a new HallCanvas.
 */
package com.mivaza.game.hall;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class HallLoginForm extends Form implements CommandListener{
    private MIDlet midlet = null ;
    private TextField passportCtrl = null ;
    private TextField passwordCtrl = null ;
    public StringItem message = null ;
    private Command CMD_LOGIN = null ;
    private Command CMD_BACK = null ;
    /**
     * Created anew for each login attempt and null until the first one, so setLoginGaugeValue
     * needs an attempt under way.
     */
    private Gauge loginGauge = null ;
    public HallLoginForm(MIDlet midlet,String title){
        super(title);
        this.midlet = midlet ;
        this.init();
    }
    public HallLoginForm(MIDlet midlet){
        super("登录");
        this.midlet = midlet ;
        this.init();
    }
    public void commandAction(Command command, Displayable displayable) {
        if(command==CMD_LOGIN){
            // Items 0 and 1 are the text fields, and index 2 holds the previous attempt's gauge or
            // error. Only that one item is removed.
            if(this.size()>=3){
                this.delete(2);
            }
            String passport = passportCtrl.getString();
            String password = passwordCtrl.getString();

            // Both-blank is checked first, so the user sees one combined message instead of only
            // the name error.
            if(passport.trim().length()==0&&password.trim().length()==0){
                showError("请输入用户名和用户密码");
                return ;
            }

            if(passport.trim().length()==0){
                showError("请输入用户名");
                return ;
            }
            if(password.trim().length()==0){
                showError("请输入用户密码");
                return ;
            }
            // 显示登陆进度条
            loginGauge = new Gauge("登陆进度",false,100,0);
            this.append(loginGauge);
            HallData hallData = HallData.getInstance();
            try{
                // Values are trimmed, so surrounding spaces never reach the login command.
                hallData.sendLoginCommand(passport.trim(), password.trim());
            }catch(Exception ex){
                showError("程序发生异常");
                // Any failure to send ends the whole MIDlet.
                midlet.notifyDestroyed();
                return ;
            }
        }
        if(command==CMD_BACK){
            ((IHall)midlet).hallBack();
        }
    }
    /**
     * 在登陆时隐藏菜单
     */

    public void hideMenuWhenLogin(){
        this.removeCommand(CMD_LOGIN);
        this.removeCommand(CMD_BACK);
    }
    /**
     * 初始化登陆界面
     */

    private void init(){
        // The form is registered with HallData before the network thread starts, with the MIDlet
        // as error reporter; the cast requires the MIDlet to implement IHall.
        HallData hallData = HallData.getInstance();
        hallData.setHallLoginForm(this);
        hallData.startDataProcessThread((IHall)midlet);
        // Both fields hold at most 15 characters, and the password field masks its input.
        passportCtrl = new TextField("用户名：","",15,TextField.ANY);
        passwordCtrl = new TextField("密  码："
                ,"",15,TextField.PASSWORD);
        CMD_LOGIN = new Command("登录",Command.OK,1);
        CMD_BACK = new Command("返回",Command.BACK,1);
        this.append(passportCtrl);
        this.append(passwordCtrl);
        this.addCommand(CMD_LOGIN);
        this.addCommand(CMD_BACK);
        this.setCommandListener(this);
    }
    /**
     * 登陆成功
     */

    public void loginSuccessful(){
        HallData hallData = HallData.getInstance();
        // 清空和登陆相关的资源
        hallData.setHallLoginForm(null);
        passportCtrl = null ;
        passwordCtrl = null ;
        message = null ;
        CMD_LOGIN = null ;
        CMD_BACK = null ;
        System.gc();
        // 显示大厅画面
        HallCanvas hallCanvas = new HallCanvas(midlet);
        hallData.setHallCanvas(hallCanvas);
        ((IHall)midlet).setCurrentDisplay(hallCanvas);
    }
    /**
     * 重新显示登录菜单
     */

    public void reshowMenu(){
        // Adds back the same Command objects that hideMenuWhenLogin removed; after loginSuccessful
        // they are null.
        this.addCommand(CMD_LOGIN);
        this.addCommand(CMD_BACK);
    }

    public void setLoginGaugeValue(int value){
        loginGauge.setValue(value);
    }

    public void showError(String title,String errorMessage){
        message = new StringItem(title,errorMessage);
        this.append(message);
    }

    public void showError(String errorMessage){
        this.showError("出错：", errorMessage);
    }
}
