/*
 * Turns a FormBuilder model into Android views and reads user input back out. buildUiForm picks a
 * layout by form type. A GROUPS_LIST form becomes a flat clickable menu whose items report their
 * tag to an OnItemClickListener. A FORM becomes one block view per Block, each holding the widgets
 * that createWidget makes for its fields. While a FORM is built, each block's widgets are recorded
 * in widgetDescriptors, so gatherFormData and getFormWithValues only have data after buildUiForm
 * has run on a FORM; the click listener must be set before buildUiForm, since menu views capture
 * it when they are created.
 */
package ru.lorrevio.client.ui.formbuilder;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.R;
import ru.lorrevio.client.auth.AppAccountManager;
import ru.lorrevio.client.model.formbuilder.Block;
import ru.lorrevio.client.model.formbuilder.Field;
import ru.lorrevio.client.model.formbuilder.FormBuilder;
import ru.lorrevio.client.model.formbuilder.menu.Group;
import ru.lorrevio.client.model.formbuilder.menu.MenuItem;
import ru.lorrevio.client.ui.activity.GetVipActivity;
import ru.lorrevio.client.ui.formbuilder.widget.CalendarWidget;
import ru.lorrevio.client.ui.formbuilder.widget.DoubleSelectWidget;
import ru.lorrevio.client.ui.formbuilder.widget.GeoSelectWidget;
import ru.lorrevio.client.ui.formbuilder.widget.HeightInputWidget;
import ru.lorrevio.client.ui.formbuilder.widget.MultiSelectWidget;
import ru.lorrevio.client.ui.formbuilder.widget.PasswordWidget;
import ru.lorrevio.client.ui.formbuilder.widget.PhoneWidget;
import ru.lorrevio.client.ui.formbuilder.widget.RangeSelectWidget;
import ru.lorrevio.client.ui.formbuilder.widget.SingleSelectWidget;
import ru.lorrevio.client.ui.formbuilder.widget.SwitcherWidget;
import ru.lorrevio.client.ui.formbuilder.widget.TextAreaWidget;
import ru.lorrevio.client.ui.formbuilder.widget.TextWidget;
import ru.lorrevio.client.ui.formbuilder.widget.WeightInputWidget;
import ru.lorrevio.client.util.LogHelper;

public final class DefaultFormBuilderUiRenderer {

    /**
     * Receives the tag of the clicked menu item, either one from the model's groups or one of the
     * fixed settings tags added by addCustomGroup.
     */
    public interface OnItemClickListener{
        void onClick(String tag);
    }

    private static final String logTag = DefaultFormBuilderUiRenderer.class.getSimpleName();

    private Context context;
    /**
     * Decides whether blocks marked showVIPStatus are rendered unlocked; it is set once in the
     * constructor and never changed.
     */
    private boolean vipUser;
    /**
     * Model being rendered; getFormWithValues writes widget state back into this same instance and
     * returns it.
     */
    private FormBuilder formBuilder;
    private LayoutInflater layoutInflater;
    /**
     * Read when each menu item view is created, so a listener set after buildUiForm has no effect
     * on items already built.
     */
    private OnItemClickListener itemClickListener;

    /**
     * One entry per rendered block, in block order, filled by buildFormView and read by
     * gatherFormData and getFormWithValues; entries are only ever added.
     */
    private List<WidgetDescriptor> widgetDescriptors = new ArrayList<WidgetDescriptor>();

    public DefaultFormBuilderUiRenderer(Context ctx, FormBuilder form, boolean isVipUser) {
        context = ctx;
        formBuilder = form;
        vipUser = isVipUser;
        layoutInflater = LayoutInflater.from(ctx);
    }

    /**
     * @return the VIP flag the form is rendered with
     */
    public boolean isVipUser() {
        return vipUser;
    }

    /**
     * @return view representing form
     */
    public View buildUiForm(){
        View view;
        // Dispatches on the model type; any type other than FORM or GROUPS_LIST throws
        // IllegalArgumentException.
        if(formBuilder.type == FormBuilder.FormType.FORM) {
            view = buildFormView();
        } else if(formBuilder.type == FormBuilder.FormType.GROUPS_LIST){
            view = buildGroupsView();
        } else {
            throw new IllegalArgumentException("Unsupported FormBuilder type");
        }

        return view;
    }

    private View buildGroupsView() {
        // Works on a copy of the list, so the extra settings group is appended to the copy and
        // formBuilder.groups keeps its own size.
        List<Group> items = new ArrayList<Group>(formBuilder.groups);
        addCustomGroup(items);

        // Inflated without a parent and then emptied, so the returned view holds only the menu
        // item and separator views added below.
        ViewGroup groupsView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.formbuilder_groups_layout, null);
        clearViews(groupsView);

        // All items go into one flat container, with a separator between items of a group and
        // between groups and none after the last item. With one model group of 2 items plus the
        // custom group, the result is A1, sep, A2, sep, C1, sep, C2 and so on up to the last
        // custom item.
        Iterator<Group> groupsIterator = items.iterator();
        while (groupsIterator.hasNext()){
            Group group = groupsIterator.next();

            Iterator<MenuItem> itemsIterator = group.items.iterator();
            while (itemsIterator.hasNext()) {
                final MenuItem item = itemsIterator.next();
                View itemView = createMenuItemView(item);
                groupsView.addView(itemView);

                if (itemsIterator.hasNext()) {
                    // Passing groupsView as root attaches the separator to it directly, so no
                    // addView call is needed.
                    layoutInflater.inflate(R.layout.settings_menu_separator, groupsView);
                }
            }

            if(groupsIterator.hasNext()) {
                layoutInflater.inflate(R.layout.settings_menu_separator, groupsView);
            }
        }

        return groupsView;
    }

    /**
     * Appends a settings group whose items carry fixed tags that the click listener receives:
     * push, support, an optional what's-new entry, rate, about and sign-out, in that order, so the
     * group has 5 or 6 items.
     */
    private void addCustomGroup(List<Group> items) {
        Group customItemsGroup = new Group();

        MenuItem push = new MenuItem();
        push.name = context.getString(R.string.push_settings_section_title);
        push.tag = "settings_push";
        customItemsGroup.items.add(push);

        MenuItem support = new MenuItem();
        support.name = context.getString(R.string.setting_support);
        support.tag = "setting_support";
        customItemsGroup.items.add(support);

        // The what's-new item is added only when the new_in_version_app_build string resource is
        // non-empty.
        if(!TextUtils.isEmpty(context.getString(R.string.new_in_version_app_build))){
            MenuItem newInVersion = new MenuItem();
            newInVersion.name = context.getString(R.string.whats_new_title);
            newInVersion.tag = "new_in_version";
            customItemsGroup.items.add(newInVersion);
        }

        MenuItem rate = new MenuItem();
        rate.name = context.getString(R.string.setting_rate_app);
        rate.tag = "setting_rate";
        customItemsGroup.items.add(rate);

        MenuItem about = new MenuItem();
        about.name = context.getString(R.string.setting_about);
        about.tag = "setting_about";
        customItemsGroup.items.add(about);

        MenuItem signout = new MenuItem();
        signout.name = context.getString(R.string.settings_signout);
        signout.tag = "setting_signout";
        customItemsGroup.items.add(signout);

        items.add(customItemsGroup);
    }

    private View buildFormView(){
        LayoutInflater inflater = LayoutInflater.from(context);
        // The root layout is inflated without being attached and is then emptied, so only the
        // block views added in this loop end up in it.
        ViewGroup formView = (ViewGroup) inflater.inflate(R.layout.formbuilder_root_layout, null, false);
        clearViews(formView);

        for(Block block : formBuilder.blocks) {
            // VIP-only blocks are available to VIP users only
            boolean enabled = !block.showVIPStatus || vipUser;

            final View blockView = inflater.inflate(R.layout.formbuilder_block_layout, null, false);
            final ViewGroup blockWidgetsContainer = (ViewGroup) blockView.findViewById(R.id.view_block_vidgets);
            TextView blockTitleView = (TextView) blockView.findViewById(R.id.txt_block_title);

            // Any children the block layout declares in its widget container are dropped before
            // the field widgets are added.
            clearViews(blockWidgetsContainer);

            final View blockViewImageLock = blockView.findViewById(R.id.img_lock);
            // A locked block shows the lock image and VIP title and does not set its own title
            // text; an unlocked one hides the lock and shows block.name as HTML, or hides the
            // title when the name is empty.
            if(!enabled) {
                blockView.setBackgroundResource(R.drawable.FormBuilderVipBlockBg);
                blockViewImageLock.setVisibility(View.VISIBLE);
                blockView.findViewById(R.id.txt_block_title_vip).setVisibility(View.VISIBLE);
            } else {
                blockViewImageLock.setVisibility(View.GONE);
                if(TextUtils.isEmpty(block.name)){
                    blockTitleView.setVisibility(View.GONE);
                } else {
                    blockTitleView.setVisibility(View.VISIBLE);
                    blockTitleView.setText(Html.fromHtml(block.name));
                }
            }

            TextView blockCommentView = (TextView) blockView.findViewById(R.id.txt_block_comment);
            if(TextUtils.isEmpty(block.description)){
                blockCommentView.setVisibility(View.GONE);
            } else {
                blockCommentView.setVisibility(View.VISIBLE);
                blockCommentView.setText(Html.fromHtml(block.description));
            }

            // Widgets are grouped under block.field, not block.name; that key becomes the block's
            // JSON key in gatherFormData and is the value findBlock matches on.
            WidgetDescriptor widgetDescriptor = new WidgetDescriptor(block.field);
            for(Field formField : block.fields) {
                BaseFormBuilderWidget formWidget = createWidget(formField);
                View view = formWidget.getView();
                // A field is editable only when its block is unlocked and the field itself is
                // enabled. For example, in a VIP-only block seen by a non-VIP user every field is
                // disabled whatever formField.enable says, and clearView is called on each.
                boolean enabledField = enabled && formField.enable;
                formWidget.setEnabled(enabledField);
                if(!enabledField){
                    formWidget.clearView();
                }
                blockWidgetsContainer.addView(view);

                // Field errors are shown only after the widget's view has been added to the block
                // container.
                if(formField.hasError()){
                    formWidget.showError();
                }

                widgetDescriptor.widgets.add(formWidget);
            }
            Button buttonGetVip = (Button) blockView.findViewById(R.id.btn_getvip);
            // The Get VIP button is visible only for a locked block when the account is not in
            // anonymous mode; the click handler that opens GetVipActivity is attached either way.
            buttonGetVip.setVisibility(!enabled && !AppAccountManager.instance(context).isAnonymousMode() ? View.VISIBLE : View.GONE);
            buttonGetVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, GetVipActivity.class));
                }
            });

            // Error styling runs last, so it overrides the VIP background and replaces the
            // description with block.error, showing the comment view even when the description was
            // empty.
            if (block.hasError()) {
                blockView.setBackgroundResource(R.drawable.error_block_bg);
                blockTitleView.setTextColor(context.getResources().getColor(R.color.error_red));
                blockCommentView.setTextColor(context.getResources().getColor(R.color.error_red));
                blockCommentView.setText(block.error);
                blockCommentView.setVisibility(View.VISIBLE);
            }

            widgetDescriptors.add(widgetDescriptor);

            formView.addView(blockView);
        }

        return formView;
    }

    /**
     * Builds a JSON object keyed by each block's field key, whose value is an object of that
     * block's widget key/value pairs, for example {"profile": {"age": "30"}}. Widgets returning
     * FieldValue.EMPTY are skipped, so a block with no filled widgets maps to an empty object. A
     * JSONException logs and drops only the current block, and the remaining blocks are still
     * added. A later block with the same key replaces an earlier one.
     */
    public JSONObject gatherFormData() {
        JSONObject result = new JSONObject();

        for(WidgetDescriptor wd : widgetDescriptors) {
            try {
                JSONObject obj = new JSONObject();
                for (BaseFormBuilderWidget w : wd.widgets) {
                    BaseFormBuilderWidget.FieldValue fieldValue = w.getValue();
                    if (!fieldValue.equals(BaseFormBuilderWidget.FieldValue.EMPTY))
                        obj.put(w.getValue().key, w.getValue().value);
                }
                result.put(wd.getBlockName(), obj);
            } catch (JSONException exception) {
                LogHelper.e(logTag, "Data gathering exception: " + exception.getMessage());
            }
        }

        return result;
    }

    /**
     * @return FormBuilder with persisted current state
     */
    public FormBuilder getFormWithValues() {
        // Writes each widget's current UI state into its Field through persistFieldValuesInForm,
        // block by block; descriptors whose key matches no Block in the model are skipped. The
        // object returned is formBuilder itself, changed in place.
        for(WidgetDescriptor widgetDescriptor : widgetDescriptors) {
            Block block = findBlock(widgetDescriptor);
            if(block != null) {
                for(BaseFormBuilderWidget formBuilderWidget : widgetDescriptor.widgets) {
                    persistFieldValues(formBuilderWidget, block.fields);
                }
            }
        }
        return formBuilder;
    }

    /**
     * Calls persist once for every field in the block that the widget reports as its own, so a
     * widget that matches two fields persists twice.
     */
    private void persistFieldValues(BaseFormBuilderWidget formBuilderWidget, List<Field> fields) {
        for(Field field : fields) {
            if(formBuilderWidget.isSameFormField(field)) {
                formBuilderWidget.persistFieldValuesInForm();
            }
        }
    }

    /**
     * Linear search for the first block whose field equals the descriptor key; it returns null
     * when the key is null, the model is null or nothing matches.
     */
    private Block findBlock(WidgetDescriptor widgetDescriptor) {
        String descriptorBlock = widgetDescriptor.getBlockName();
        if(descriptorBlock != null && formBuilder != null) {
            for(Block block : formBuilder.blocks) {
                if(descriptorBlock.equals(block.field)) {
                    return block;
                }
            }
        }

        return null;
    }

    /**
     * Maps a field's input type to its widget class, passing the same Context and Field to each;
     * an input type not listed here throws IllegalArgumentException, which aborts the whole form
     * build.
     */
    private BaseFormBuilderWidget createWidget(Field field) {
        BaseFormBuilderWidget widget;
        switch (field.inputType){
            case SingleSelect: widget = new SingleSelectWidget(context, field);
                break;
            case MultiSelect: widget = new MultiSelectWidget(context, field);
                break;
            case DoubleSelect: widget = new DoubleSelectWidget(context, field);
                break;
            case RangeSelect: widget = new RangeSelectWidget(context, field);
                break;
            case GeoSelect: widget = new GeoSelectWidget(context, field);
                break;
            case Switcher: widget = new SwitcherWidget(context, field);
                break;
            case Password: widget = new PasswordWidget(context, field);
                break;
            case Text: widget = new TextWidget(context, field);
                break;
            case WeightInput: widget = new WeightInputWidget(context, field);
                break;
            case HeightInput: widget = new HeightInputWidget(context, field);
                break;
            case TextArea: widget = new TextAreaWidget(context, field);
                break;
            case Calendar: widget = new CalendarWidget(context, field);
                break;
            case Phone: widget = new PhoneWidget(context, field);
                break;
            default: throw new IllegalArgumentException("Unknown field type");
        }

        return widget;
    }

    private View createMenuItemView(final MenuItem item){
        // Inflated as a TextView without a parent; the caller adds it to the menu container.
        final TextView itemView = (TextView) layoutInflater.inflate(R.layout.formbuilder_listitem_menu, null, false);
        itemView.setText(item.name);
        itemView.setClickable(true);
        // The listener is captured here, when the view is created; with no listener set, the item
        // is clickable but does nothing on click.
        if(itemClickListener != null){
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onClick(item.tag);
                }
            });
        }

        return itemView;
    }

    private void clearViews(ViewGroup form) {
        form.removeAllViews();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        itemClickListener = listener;
    }

    /**
     * Non-static inner class that pairs a block's field key with the widgets created for that
     * block, kept in field order.
     */
    class WidgetDescriptor {
        public final String blockName;
        public List<BaseFormBuilderWidget> widgets;

        public WidgetDescriptor(String  blockName) {
            this.blockName = blockName;
            widgets = new ArrayList<BaseFormBuilderWidget>();
        }

        public String getBlockName() {
            return blockName;
        }
    }
}
