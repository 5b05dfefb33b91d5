/*
 * Shows the member's cart as one flat list in which each store header is followed by its cart
 * items, and keeps a running total of the checked items. Loads, quantity edits, removals and
 * clears all report to the same response listener, which rebuilds the whole list from the returned
 * cart. That listener restores checks from the comma-joined ids in itemIds. Checkbox listeners
 * update the models' selected flags and recompute the total, and the item listener also rewrites
 * itemIds so that a reload keeps the choice. Buying hands the checked ids to the order screen, and
 * its result either closes the cart or reloads it.
 */
package com.calbelio.app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.event.OrderEvent;
import com.calbelio.app.model.CartItem;
import com.calbelio.app.model.CartItemGroup;
import com.calbelio.app.model.CartResponse;
import com.calbelio.app.model.ListModel;
import com.calbelio.app.model.MallProduct;
import com.calbelio.app.model.MallSpecificationValue;
import com.calbelio.app.model.MallStore;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.util.AppUtils;
import com.calbelio.app.util.Image;
import com.calbelio.app.util.NumberUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

import me.k.lib.recyclerview.RecyclerAdapter;
import me.k.lib.recyclerview.RecyclerViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_cart)
public class CartActivity extends BaseToolbarActivity implements SwipeRefreshLayout.OnRefreshListener {
	@ViewById
	SwipeRefreshLayout refreshLayout;
	@ViewById
	RecyclerView recyclerView;
	@ViewById
	TextView currency;
	@ViewById
	Button buy;
	@ViewById
	View cartEmpty;

	/**
	 * Flattened rows, kept across recreation: MallStore headers and CartItem rows in server order,
	 * looked up by adapter position everywhere.
	 */
	@InstanceState
	ArrayList<ListModel> items = new ArrayList<>();

	/**
	 * Comma-joined ids of checked items, such as "3,7". It survives recreation and restores checks
	 * when the list is rebuilt.
	 */
	@InstanceState
	String itemIds;
	ResponseListener<CartResponse> responseListener = new ResponseListener<CartResponse>() {
		@Override
		public void onResponseEntity(int code, CartResponse response) {
			// The list is rebuilt from scratch on each response, so edits and removals show what
			// the server returns rather than patched rows.
			items.clear();
			currency.setText("");
			if (response.cart != null) {
				if (response.cart.cartItemGroups != null && !response.cart.cartItemGroups.isEmpty()) {
					cartEmpty.setVisibility(View.GONE);
					// Wrapping in commas makes contains match whole ids only. With itemIds "3,7",
					// ids is ",3,7,", which contains ",7," but not ",17,".
					String ids = "," +itemIds + ",";
					for (CartItemGroup group : response.cart.cartItemGroups) {
						MallStore store = group.store;
						// A group without a store is skipped, its items included.
						if (store != null) {
							items.add(store);
							// The header starts checked and is unchecked as soon as one of its
							// items is missing from itemIds, so a group with no items shows a
							// checked header.
							boolean groupSelect = true;
							for (CartItem item : group.cartItems) {
								// The store id is stored as a string so the store checkbox
								// listener can match it against its tag.
								item.storeId = String.valueOf(store.id);
								if (ids.contains("," + item.id + ",")) {
									item.selected = true;
								} else {
									groupSelect = false;
								}
								items.add(item);
							}
							store.selected = groupSelect;
						}
					}
				} else {
					cartEmpty.setVisibility(View.VISIBLE);
				}
				// The total is recomputed only when a cart is present, but the adapter is notified
				// either way.
				refreshPrice();
			}
			recyclerView.getAdapter().notifyDataSetChanged();
		}

		@Override
		public void onComplate() {
			super.onComplate();
			refreshLayout.setRefreshing(false);
		}
	};

	@AfterViews
	void setupViews() {
		setTitleName("购物车");
		refreshLayout.setOnRefreshListener(this);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// The adapter must exist before loadData, because the response listener calls
		// notifyDataSetChanged on it.
		recyclerView.setAdapter(new Adapter());
		loadData();
	}

	@CheckedChange
	void checkAll(CompoundButton hello, boolean isChecked) {
		if (items != null) {
			for (ListModel item : items) {
				if (item instanceof MallStore) {
					((MallStore) item).selected = isChecked;
				} else if (item instanceof CartItem) {
					((CartItem) item).selected = isChecked;
				}
			}
			recyclerView.getAdapter().notifyDataSetChanged();
			refreshPrice();
		}
	}

	class Adapter extends RecyclerAdapter<ViewHolder> {
		@Override
		public int getItemViewType(int position) {
			// The type comes from the model. Rows reporting 80 are treated as cart items both here
			// and in onViewClick.
			return items.get(position).viewType;
		}

		@Override
		public ViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int viewType) {
			// view type 80 marks a cart item row, anything else a store header
			return viewType == 80
				? new CartItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart_product, parent, false))
				: new StoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart_store, parent, false));
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			holder.bind(items.get(position), position);
		}

		@Override
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public void onViewClick(View view, int position, long id) {
			if (view.getId() == R.id.add || view.getId() == R.id.reduce) {
				if (items.get(position).viewType == 80) {
					CartItem item = (CartItem) items.get(position);
					if (item != null) {
						// The shown count is read from the row's quantity view, which is found
						// through the tag that CartItemViewHolder.bind sets.
						TextView editText = (TextView) recyclerView.findViewWithTag("quantity_" + position);
						if (editText != null) {
							// The new count is one above or below the shown one, so 2 becomes 3 or
							// 1. The row changes only when the returned cart rebuilds the list.
							int quantity = NumberUtils.getViewNumber(editText);
							if (view.getId() == R.id.add) {
								++quantity;
							} else {
								--quantity;
							}
							cartEdit(item.id, quantity);
						}
					}
				}
			} else if (view.getId() == R.id.remove) {
				if (items.get(position).viewType == 80) {
					CartItem item = (CartItem) items.get(position);
					if (item != null) {
						cartDelete(item.id);
					}
				}
			}
		}
	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private CompoundButton.OnCheckedChangeListener itemCheckedChange = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Integer position = (Integer) buttonView.getTag();
			// Position 0 always holds a store header, because each group's store is added before
			// its items, so a tag of 0 is ignored.
			if (position != null && position != 0 && items != null) {
				ListModel item = items.get(position);
				if (item instanceof CartItem) {
					((CartItem) item).selected = isChecked;
				}

				// itemIds is rebuilt from every checked item in list order: checked items 3 and 7
				// give "3,7", and the next reload keeps both.
				itemIds = "";
				if (items != null) {
					for (ListModel listModel : items) {
						if (listModel instanceof CartItem) {
                            CartItem cartItem = (CartItem) listModel;
                            if(cartItem.selected) {
                                if(itemIds.length() != 0) {
                                    itemIds += ",";
                                }
                                itemIds += cartItem.id;
                            }
                        }
					}
				}
				refreshPrice();
			}
		}
	};

	class CartItemViewHolder extends ViewHolder<CartItem> {
		@Bind(R.id.name)
		TextView name;

		@Bind(R.id.spec)
		TextView spec;

		@Bind(R.id.price)
		TextView price;

		@Bind(R.id.remove)
		TextView remove;

		@Bind(R.id.add)
		TextView add;

		@Bind(R.id.reduce)
		TextView reduce;

		@Bind(R.id.quantity)
		TextView quantity;

		@Bind(R.id.selected)
		CheckBox selected;

		@Bind(R.id.icon)
		ImageView icon;

		@Bind(R.id.edit_quantity)
		TextView editQuantity;

		public CartItemViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
			selected.setOnCheckedChangeListener(itemCheckedChange);
			remove.setOnClickListener(this);
			add.setOnClickListener(this);
			reduce.setOnClickListener(this);
			quantity.addTextChangedListener(watcher);
		}

		@Override
		public void bind(CartItem item, int position) {
			MallProduct product = item.product;
			if (product != null) {
				// The tags must be set before setChecked, since itemCheckedChange and onViewClick
				// map views back to row positions through them.
				quantity.setTag("quantity_" + position);
				selected.setTag(position);
				selected.setChecked(item.selected);
				Glide.with(getActivity()).load(Image.toUri(product.image)).into(icon);
				// The ( flag puts a negative amount in parentheses; a price of 12.5 shows as "¥
				// 12.50".
				price.setText(String.format("¥ %(.2f", product.price));
				name.setText(product.name);
				if (product.specificationValues != null && !product.specificationValues.isEmpty()) {
					Iterator<MallSpecificationValue> iterator = product.specificationValues.iterator();
					// Seeding the builder with the first name and prefixing each later one with a
					// comma gives "Red,XL" with no stray separator.
					StringBuilder value = new StringBuilder(iterator.next().name);
					while (iterator.hasNext()) {
						value.append(",").append(iterator.next().name);
					}
					spec.setText(value.toString());
				} else {
					spec.setText("");
				}
				quantity.setText(String.valueOf(item.quantity));
				editQuantity.setText(String.valueOf(item.quantity));
			}
		}
	}

	class StoreViewHolder extends ViewHolder<MallStore> {
		@Bind(R.id.name)
		TextView name;

		@Bind(R.id.selected)
		CheckBox selected;

		public StoreViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
			selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The tag holds the store id and is empty while bind sets the checkbox, so
					// checks made during binding do not cascade to the items.
					String tag = (String) buttonView.getTag();
					if (!TextUtils.isEmpty(tag) && items != null) {
						for (int i = 0; i < items.size(); i++) {
							ListModel item = items.get(i);
							if (item instanceof CartItem) {
								CartItem cartItem = (CartItem) item;
								// Each item of this store takes the header's state. Visible item
								// rows get their checkbox set too, which fires itemCheckedChange
								// and rewrites itemIds.
								if(cartItem.storeId.equals(tag)) {
									cartItem.selected = isChecked;
									RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(i);
									if(vh instanceof CartItemViewHolder) {
										((CartItemViewHolder)vh).selected.setChecked(cartItem.selected);
									}
								}
							}
						}
						refreshPrice();
					}
				}
			});
		}

		@Override
		public void bind(MallStore item, int position) {
			name.setText(item.name);
			// Clearing the tag first makes the listener ignore this programmatic check. The store
			// id is then restored so that real taps cascade.
			selected.setTag(null);
			selected.setChecked(item.selected);
			selected.setTag(String.valueOf(item.id));
		}
	}

	abstract class ViewHolder<T> extends RecyclerViewHolder {
		public ViewHolder(View itemView) {
			super(itemView);
		}

		public abstract void bind(T item, int position);
	}

	public void onEventMainThread(OrderEvent event) {
		finish();
	}

	/**
	 * Sums price times quantity for each checked item with BigDecimal, so 2 × 12.50 plus 1 × 3.00
	 * gives 28.00. The sum becomes a float only for display.
	 */
	void refreshPrice() {
		if (items != null) {
			BigDecimal amount = new BigDecimal(0);
			for (ListModel item : items) {
				if (item instanceof CartItem) {
					CartItem cartItem = (CartItem) item;
					if (cartItem.selected) {
						amount = amount.add(cartItem.product.price.multiply(new BigDecimal(cartItem.quantity)));
					}
				}
			}
			AppUtils.setPrice(currency, amount.floatValue());
		}
	}

	@Click
	void buy(View v) {
		String ids = "";
		if (items != null) {
			for (ListModel item : items) {
				if (item instanceof CartItem) {
					CartItem cartItem = (CartItem) item;
					if (cartItem.selected) {
						if (ids.length() != 0) {
							ids += ",";
						}
						ids += cartItem.id;
					}
				}
			}
		}

		// With nothing checked, only a toast is shown and the order screen is not opened.
		if(TextUtils.isEmpty(ids)) {
			Toast.makeText(getActivity(), "选择结算商品", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(getActivity(), OrderActivity_.class);
			intent.putExtra("itemIds", ids);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK closes the cart; any other result, for any request code, reloads it.
		if(resultCode == Activity.RESULT_OK) {
			finish();
		} else {
			loadData();
		}
	}

	void loadData() {
		Request request = new Request("/api/member/cart/list");
		// Caching is off so that each load shows the server's current cart.
		request.setCacheable(false);
		request.setShowProgressDialog(getActivity(), "加载购物车数据...");
		request.execute(responseListener);
	}

	void cartEdit(long itemId, int quantity) {
		Request request = new Request("/api/member/cart/edit");
		request.addParam("itemId", itemId);
		request.addParam("quantity", quantity);
		request.setShowProgressDialog(getActivity(), "更新数量...");
		// The response is a full cart handled by the shared listener, which redraws the row with
		// the new count.
		request.execute(responseListener);
	}

	void cartDelete(final long itemId) {
		// Nothing is sent unless the user confirms; the negative button only dismisses the dialog.
		new AlertDialog.Builder(getActivity()).setTitle("从购物车移除").setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Request request = new Request("/api/member/cart/delete");
				request.addParam("itemId", itemId);
				request.setShowProgressDialog(getActivity(), "移除中...");
				request.execute(responseListener);
			}
		}).setNegativeButton("不，谢谢", null).show();
	}

	void cartClear() {
		Request request = new Request("/api/member/cart/clear");
		request.setShowProgressDialog(getActivity(), "清空购物车");
		// The response goes through the same listener, which rebuilds the list from the returned
		// cart.
		request.execute(responseListener);
	}

	@Override
	public void onRefresh() {
		// The swipe spinner is stopped by the listener's onComplate once the load ends.
		loadData();
	}
}
