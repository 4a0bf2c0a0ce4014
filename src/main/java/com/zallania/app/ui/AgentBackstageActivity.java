/*
 * A phone-only back office for an agent account: onCreate checks login and agent role, fetches the
 * dashboard once only to learn the agent level, builds a tab bar from that level, then shows the
 * dashboard tab. Each tab loader clears the content area, shows a loading line, issues a GET
 * through the shared BackendClient and, in its callback, drops the reply if currentModule has
 * moved to another tab, otherwise repaints content. currentModule is the shared state behind both
 * the tab highlight and this stale-reply check. Sub-agent actions (create, change rate, enable or
 * disable) run through dialogs and PUT/POST requests, and each reply re-runs loadSubAgents.
 */
package com.zallania.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallania.app.LykeApp;
import com.zallania.app.data.ApiConfig;
import com.zallania.app.data.AuthManager;
import com.zallania.app.net.BackendClient;
import com.zallania.app.util.UiKit;

import org.json.JSONArray;
import org.json.JSONObject;

/** 手机代理商后台 — 纯手机端独立页面：
 *  仪表盘 / 二维码 / 下级(仅一级) / 商户 / 分润。代理商一级/二级由 level 决定隐藏下级模块。 */
public class AgentBackstageActivity extends Activity {
    /**
     * bc is only created after the login and agent check passes, so every loader depends on
     * onCreate having got past that early return.
     */
    private ApiConfig apiConfig; private AuthManager auth; private BackendClient bc;
    /**
     * modules stays null until the first dashboard reply, so buildNavBar must not run before then;
     * currentModule starts as the dashboard label so the first bar highlights it.
     */
    private int level = 1; private String[] modules; private String currentModule = "仪表盘";
    private LinearLayout content; private HorizontalScrollView navHolder;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        apiConfig = new ApiConfig(this); auth = new AuthManager(this);
        // Returning here skips setContentView, so the screen finishes without building any views.
        if (!auth.isLoggedIn() || !auth.isAgent()) { goLogin(); return; }
        bc = new BackendClient(apiConfig.getBackendUrl(), auth.getToken());
        ScrollView root = new ScrollView(this);
        LinearLayout page = new LinearLayout(this); page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(UiKit.dp(this,12),UiKit.dp(this,14),UiKit.dp(this,12),UiKit.dp(this,14));
        root.addView(page); setContentView(root); LykeApp.setupWindow(this);

        TextView logout = UiKit.text(this,"退出",14,UiKit.accentRed(this),true);
        logout.setPadding(UiKit.dp(this,8),UiKit.dp(this,4),UiKit.dp(this,8),UiKit.dp(this,4));
        logout.setOnClickListener(v->{ auth.logout(); goLogin(); });
        page.addView(UiKit.header(this,"代理商后台",null,logout));
        navHolder = new HorizontalScrollView(this); navHolder.setHorizontalScrollBarEnabled(false);
        page.addView(navHolder);
        content = new LinearLayout(this); content.setOrientation(LinearLayout.VERTICAL);
        page.addView(content);
        content.addView(UiKit.subtitle(this,"正在加载…"));

        // This request only serves to read the level and build the tab bar; loadByName then
        // fetches the dashboard again to display it.
        bc.get("/api/agent/dashboard",(code,result,err)->{
            content.removeAllViews();
            if(code!=200||result==null){ content.addView(UiKit.text(this,"加载代理商档案失败："+(err==null?"":err),13,UiKit.accentRed(this),false)); return; }
            JSONObject ag = result.optJSONObject("agent");
            // level falls back to 1 when the field is absent, which gives the five-tab layout.
            level = ag.optInt("level",1);
            // ★ 一级代理有“下级”模块，二级代理没有
            modules = level==1 ? new String[]{"仪表盘","二维码","下级","商户","分润"}
                               : new String[]{"仪表盘","二维码","商户","分润"};
            // This is the only place the bar is first built; later rebuilds go through rebuildNav
            // after a tab click.
            navHolder.addView(buildNavBar());
            loadByName("仪表盘");
        });
    }
    /**
     * The new-task and clear-task flags remove this screen from the back stack, so Back from the
     * login screen cannot return here.
     */
    private void goLogin(){ Intent i=new Intent(this,LoginActivity.class); i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK); startActivity(i); finish(); }

    // ── 模块导航 ──
    private LinearLayout buildNavBar(){
        LinearLayout nav = new LinearLayout(this); nav.setOrientation(LinearLayout.HORIZONTAL);
        nav.setPadding(0,UiKit.dp(this,4),0,UiKit.dp(this,8));
        for(final String m : modules){
            // A tab is highlighted when its label equals currentModule; the click handler sets
            // currentModule before rebuildNav so the new bar marks the tapped tab.
            boolean a = m.equals(currentModule);
            TextView t = UiKit.text(this,m,13,a?UiKit.accent(this):UiKit.textSecondary(this),true);
            t.setGravity(Gravity.CENTER); t.setPadding(UiKit.dp(this,14),UiKit.dp(this,9),UiKit.dp(this,14),UiKit.dp(this,9));
            t.setBackground(UiKit.cardBg(this,a?UiKit.GLASS_ACCENT:UiKit.GLASS_BG,20,a?0:UiKit.GLASS_BORDER,a?0:1));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT); lp.setMargins(0,0,UiKit.dp(this,8),0); t.setLayoutParams(lp);
            t.setOnClickListener(v->{ currentModule=m; rebuildNav(); loadByName(m); }); nav.addView(t);
        }
        return nav;
    }
    /**
     * The whole bar is rebuilt instead of restyling individual tabs, so highlight state is always
     * recomputed from currentModule.
     */
    private void rebuildNav(){ navHolder.removeAllViews(); navHolder.addView(buildNavBar()); }
    private void loadByName(String name){
        // The switch has no default, so an unknown name leaves content empty.
        currentModule = name; content.removeAllViews();
        switch(name){
            case "仪表盘": loadDashboard(); break;
            case "二维码": loadQrcode(); break;
            case "下级": loadSubAgents(); break;
            case "商户": loadMerchants(); break;
            case "分润": loadCommissions(); break;
        }
    }

    /**
     * Adds one label/value row in the primary text colour to the given card.
     */
    private void addKV(LinearLayout card, String l, String v){ card.addView(UiKit.row(this,l,v,UiKit.textPrimary(this))); }

    // ── 仪表盘 ──
    private void loadDashboard(){
        content.addView(UiKit.subtitle(this,"加载中…"));
        bc.get("/api/agent/dashboard",(code,result,err)->{
            // Example: the user taps the dashboard, then merchants before the reply arrives;
            // currentModule is then the merchants label, so this reply returns without touching
            // the merchant list.
            if(!"仪表盘".equals(currentModule)) return;
            content.removeAllViews();
            if(code!=200||result==null){ content.addView(UiKit.text(this,"加载失败："+err,13,UiKit.accentRed(this),false)); return; }
            JSONObject ag = result.optJSONObject("agent"), st = result.optJSONObject("stats");
            // Any level other than 1 is shown as second level, and any status other than "active"
            // is shown as disabled.
            String lvl = ag.optInt("level")==1?"一级":"二级";
            LinearLayout card = UiKit.card(this,UiKit.GLASS_BG);
            addKV(card,"身份",lvl+"代理商"+("active".equals(ag.optString("status"))?"（正常）":"（已禁用）"));
            addKV(card,"总部给分润比例",ag.optInt("commission_rate")+"%");
            // Only second-level agents get the rate row from their parent; only first-level agents
            // get the sub-agent count row.
            if(ag.optInt("level")==2) addKV(card,"上级给分润比例",ag.optInt("sub_rate")+"%");
            addKV(card,"我的商户数",st.optInt("merchantCount")+" 家");
            addKV(card,"累计分润",st.optInt("totalCommission")+" 积分");
            addKV(card,"分润余额",ag.optInt("commission_balance")+" 积分");
            if(ag.optInt("level")==1) addKV(card,"我的下级代理",st.optInt("subAgentCount")+" 位");
            content.addView(card);
        });
    }

    // ── 二维码（引导注册链接 + SVG）──
    private void loadQrcode(){
        content.addView(UiKit.subtitle(this,"加载中…"));
        bc.get("/api/agent/qrcode",(code,result,err)->{
            if(!"二维码".equals(currentModule)) return;
            content.removeAllViews();
            if(code!=200||result==null){ content.addView(UiKit.text(this,"加载失败："+err,13,UiKit.accentRed(this),false)); return; }
            // Missing fields become empty strings: an empty SVG leaves a blank white box, and copy
            // ignores an empty link.
            final String svg = result.optString("qr_svg",""), url = result.optString("register_url",""), token = result.optString("qr_token","");
            content.addView(UiKit.subtitle(this,"让商户扫码注册，即绑定为你的商户"));
            // 用 WebView 渲染 SVG 二维码
            WebView wv = new WebView(this);
            LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,UiKit.dp(this,280)); wlp.setMargins(0,0,0,UiKit.dp(this,12)); wv.setLayoutParams(wlp);
            // JavaScript stays off because the page is only a static SVG rendering.
            wv.setBackgroundColor(Color.WHITE); wv.getSettings().setJavaScriptEnabled(false);
            // The SVG markup is placed straight into the HTML body and centred with flexbox on a
            // white background.
            wv.loadDataWithBaseURL("","<html><body style='margin:10px;background:#fff;display:flex;justify-content:center;align-items:center'>"+svg+"</body></html>","text/html","utf-8","");
            content.addView(wv);
            content.addView(UiKit.labelValue(this,"注册链接",url));
            content.addView(UiKit.button(this,"复制注册链接",UiKit.accent(this),()->copy(url)));
            content.addView(UiKit.labelValue(this,"邀请令牌",token));
        });
    }
    /**
     * Null or empty text returns before the clipboard is touched, so no toast is shown either.
     */
    private void copy(String s){ if(s==null||s.isEmpty())return; ((ClipboardManager)getSystemService(CLIPBOARD_SERVICE)).setText(s); UiKit.toast(this,"已复制"); }

    // ── 一级：下级（仅一级代理）──
    private void loadSubAgents(){
        // A reload that lands after another tab was chosen leaves that tab alone.
        if(!"下级".equals(currentModule)) return;
        // Content layout for this tab: index 0 is this button, index 1 the title, and everything
        // after that is the placeholder or the cards.
        TextView addBtn = UiKit.button(this,"＋ 创建二级代理商",UiKit.accentPurple(this),this::showCreateSubDialog);
        content.addView(addBtn); content.addView(UiKit.subtitle(this,"我的下级代理商："));
        content.addView(UiKit.subtitle(this,"加载中…"));
        bc.get("/api/agent/sub-agents",(code,result,err)->{
            if(!"下级".equals(currentModule)) return;
            // 保留 addBtn + 标题行，移除其余（下级卡片）
            if(content.getChildCount()>2) content.removeViews(2,content.getChildCount()-2); else content.removeAllViews();
            // When content held two or fewer children it has just been emptied, so the button and
            // title are added back and the header is always present.
            if(content.getChildCount()==0){ content.addView(addBtn); content.addView(UiKit.subtitle(this,"我的下级代理商：")); }
            if(code!=200||result==null){ content.addView(UiKit.text(this,"加载失败："+err,13,UiKit.accentRed(this),false)); return; }
            JSONArray list = result.optJSONArray("subAgents");
            if(list==null||list.length()==0){ content.addView(UiKit.subtitle(this,"（暂无下级代理商）")); return; }
            for(int i=0;i<list.length();i++){
                JSONObject sa = list.optJSONObject(i);
                LinearLayout c = UiKit.card(this,UiKit.GLASS_BG);
                addKV(c,sa.optString("nickname","-")+" · "+sa.optString("phone","-"),"二级代理商"+("active".equals(sa.optString("status"))?"（正常）":"（禁用）"));
                addKV(c,"上级给分润比例",sa.optInt("sub_rate")+"%");
                addKV(c,"分润余额",sa.optInt("commission_balance")+" 积分");
                addKV(c,"直属商户",sa.optInt("merchant_count")+" 家");
                // Values are captured per iteration so each card's buttons act on their own
                // sub-agent; a missing id or rate reads as 0.
                final int sid = sa.optInt("id"), srate = sa.optInt("sub_rate");
                final boolean active = "active".equals(sa.optString("status"));
                TextView edit = UiKit.outlineButton(this,"改分润比例",UiKit.accent(this),()->showSubRateDialog(sid,srate));
                // The label and the status sent are based on the status at render time: an active
                // sub-agent gets a request to become "disabled", any other status a request to
                // become "active".
                TextView tog = UiKit.outlineButton(this,active?"禁用":"启用",active?UiKit.accentRed(this):UiKit.accentGreen(this),()->{
                    try{ JSONObject body=new JSONObject(); body.put("status", active?"disabled":"active");
                        // The list reloads after every reply, success or failure, so the card
                        // shows the status the server now reports.
                        bc.put("/api/agent/sub-agents/"+sid,body,(c2,r2,e2)->{ UiKit.toast(this,c2==200?"已更新":(e2==null?"失败":e2)); loadSubAgents(); });
                    }catch(Exception ex){ UiKit.toast(this,"操作失败"); }});
                content.addView(c); content.addView(edit); content.addView(tog);
            }
        });
    }
    private void showCreateSubDialog(){
        LinearLayout box = new LinearLayout(this); box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(UiKit.dp(this,24),UiKit.dp(this,8),UiKit.dp(this,24),0);
        final EditText eP=UiKit.input(this,"手机号"); eP.setInputType(InputType.TYPE_CLASS_PHONE);
        final EditText eW=UiKit.input(this,"初始密码（≥6位）",InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final EditText eN=UiKit.input(this,"昵称（选填）");
        final EditText eR=UiKit.input(this,"你给下级的分润比例 0-100（%）"); eR.setInputType(InputType.TYPE_CLASS_NUMBER);
        box.addView(eP); box.addView(eW); box.addView(eN); box.addView(eR);
        new AlertDialog.Builder(this,android.R.style.Theme_Material_Dialog_Alert).setTitle("创建二级代理商").setView(box)
            .setPositiveButton("创建",(d,w)->{
                // Empty or non-numeric input shows a toast and returns; the standard dialog button
                // has already dismissed the dialog, so the user must open it again.
                int rate; try{ rate=Integer.parseInt(eR.getText().toString().trim()); }catch(Exception e){ UiKit.toast(this,"请填写合法比例"); return; }
                // The range is inclusive: 0 and 100 pass, while -1 and 101 are rejected before any
                // request.
                if(rate<0||rate>100){ UiKit.toast(this,"比例需 0-100"); return; }
                // Phone and nickname are trimmed, but the password is sent exactly as typed.
                try{ JSONObject body=new JSONObject(); body.put("phone",eP.getText().toString().trim()); body.put("password",eW.getText().toString()); body.put("nickname",eN.getText().toString().trim()); body.put("sub_rate",rate);
                    // On success the toast shows the qr_token from the reply; the list reloads in
                    // every case.
                    bc.post("/api/agent/sub-agents",body,(c,r,e)->{ UiKit.toast(this,c==200?"已创建，邀请令牌："+(r==null?"":r.optString("qr_token")):(e==null?"失败":e)); loadSubAgents(); });
                }catch(Exception ex){ UiKit.toast(this,"操作失败"); }})
            .setNegativeButton("取消",null).show();
    }
    /**
     * cur pre-fills the field so the user edits the rate the card currently shows.
     */
    private void showSubRateDialog(final int sid, int cur){
        LinearLayout box = new LinearLayout(this); box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(UiKit.dp(this,24),UiKit.dp(this,8),UiKit.dp(this,24),0);
        final EditText e=UiKit.input(this,"你给该下级的分润比例 0-100（%）"); e.setInputType(InputType.TYPE_CLASS_NUMBER); e.setText(String.valueOf(cur));
        box.addView(e);
        new AlertDialog.Builder(this,android.R.style.Theme_Material_Dialog_Alert).setTitle("修改下级分润比例").setView(box)
            .setPositiveButton("保存",(d,w)->{
                int rate; try{ rate=Integer.parseInt(e.getText().toString().trim()); }catch(Exception ex){ UiKit.toast(this,"请填写合法比例"); return; }
                if(rate<0||rate>100){ UiKit.toast(this,"比例需 0-100"); return; }
                // The body carries only sub_rate and goes to the same per-id endpoint the
                // enable/disable toggle uses.
                try{ JSONObject body=new JSONObject(); body.put("sub_rate",rate);
                    bc.put("/api/agent/sub-agents/"+sid,body,(c2,r2,e2)->{ UiKit.toast(this,c2==200?"比例已更新":(e2==null?"失败":e2)); loadSubAgents(); });
                }catch(Exception ex){ UiKit.toast(this,"操作失败"); }})
            .setNegativeButton("取消",null).show();
    }

    // ── 商户 ──
    private void loadMerchants(){
        content.addView(UiKit.subtitle(this,"加载中…"));
        bc.get("/api/agent/merchants",(code,result,err)->{
            if(!"商户".equals(currentModule)) return;
            content.removeAllViews();
            if(code!=200||result==null){ content.addView(UiKit.text(this,"加载失败："+err,13,UiKit.accentRed(this),false)); return; }
            JSONArray list = result.optJSONArray("merchants");
            if(list==null||list.length()==0){ content.addView(UiKit.subtitle(this,"（暂无归属商户）")); return; }
            for(int i=0;i<list.length();i++){
                JSONObject m = list.optJSONObject(i); LinearLayout c = UiKit.card(this,UiKit.GLASS_BG);
                // Example: category "", city "A", district "B" gives " AB", and the trim on the
                // next row shows "AB".
                String loc = m.optString("category","")+" "+m.optString("city","")+m.optString("district","");
                addKV(c,m.optString("nickname","-")+" · "+m.optString("phone","-"),"余额 "+m.optInt("balance")+" 积分");
                addKV(c,"门店",loc.trim());
                addKV(c,"累计消费",m.optInt("total_consumed")+" 积分");
                content.addView(c);
            }
        });
    }

    // ── 分润记录 ──
    private void loadCommissions(){
        content.addView(UiKit.subtitle(this,"加载中…"));
        bc.get("/api/agent/commissions",(code,result,err)->{
            if(!"分润".equals(currentModule)) return;
            content.removeAllViews();
            if(code!=200||result==null){ content.addView(UiKit.text(this,"加载失败："+err,13,UiKit.accentRed(this),false)); return; }
            JSONArray list = result.optJSONArray("commissions");
            if(list==null||list.length()==0){ content.addView(UiKit.subtitle(this,"（暂无分润）")); return; }
            for(int i=0;i<list.length();i++){
                JSONObject co = list.optJSONObject(i); LinearLayout c = UiKit.card(this,UiKit.GLASS_BG);
                // Level 1 entries are labelled first level and any other level second level,
                // followed by the commission amount.
                addKV(c,"商户 "+co.optString("nickname","-")+" · "+co.optString("phone","-"),(co.optInt("level")==1?"一级":"二级")+" 分润 "+co.optInt("amount")+" 积分");
                addKV(c,"消费",co.optString("feature","-")+" 花费 "+co.optInt("cost")+" 积分");
                // created_at is shown as the raw string from the server, or "-" when it is
                // missing.
                addKV(c,"时间",co.optString("created_at","-"));
                content.addView(c);
            }
        });
    }
}
