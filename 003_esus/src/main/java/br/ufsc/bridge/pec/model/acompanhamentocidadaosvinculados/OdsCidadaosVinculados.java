package br.ufsc.bridge.pec.model.acompanhamentocidadaosvinculados;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Um cidadão vinculado a uma equipe, como a etapa de cidadãos vinculados do ETL o grava.
 */
@Entity
@Table(name = "tb_ods_cidadaos_vinculados")
@Getter
@Setter
public class OdsCidadaosVinculados {

	/**
	 * No generator: an id must be set on the entity before it is persisted.
	 */
	@Id
	@Column(name = "co_seq_ods_cidadaos_vinculados")
	private Long id;

	@Column(name = "co_cidadao")
	private Long cidadaoId;
}
