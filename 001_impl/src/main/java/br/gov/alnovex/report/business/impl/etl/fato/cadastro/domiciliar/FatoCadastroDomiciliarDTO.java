/*
 * Carries one household registration to the tb_fat_cad_domiciliar load as plain Lombok getters and
 * setters, with no logic of its own. Most fields are raw codes, counts or free text. The Long tipo
 * fields are codes, and the address, phone and institution fields are plain strings.
 */
package br.gov.alnovex.report.business.impl.etl.fato.cadastro.domiciliar;

import br.gov.alnovex.report.business.impl.etl.extract.helper.ExtractLotacaoHeaderFicha.LotacaoFicha;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Um cadastro domiciliar como a carga de tb_fat_cad_domiciliar o lê: códigos crus, que viram
 * chaves de dimensão na carga.
 */
@Getter
@Setter
public class FatoCadastroDomiciliarDTO {

	private String uuidFicha;

	private String uuidDadoTransp;

	private String nuUuidFichaOrigem;

	private Long tipoFicha;

	private Long tipoOrigemDadoTransp;

	private Integer cdsTipoOrigem;

	/**
	 * This is a Boolean wrapper, so it can be null as well as true or false, and the same holds
	 * for every Boolean field in this class.
	 */
	private Boolean stAtivo;

	/** Código IBGE do município do endereço. */
	private String noMunicipioCidadao;

	private Date data;

	private String codigoIbgeMunicipio;

	/**
	 * Header lotação in the form ExtractLotacaoHeaderFicha builds, with one object holding CNES,
	 * INE, professional CNS and CBO.
	 */
	private LotacaoFicha lotacaoPrincipal;

	/**
	 * Primitive booleans default to false and can never be null. Unlike the Boolean fields, a
	 * value that was never set reads as false.
	 */
	private boolean stRecusaCadastro;

	private boolean stGeradoAutomaticamente;

	private String microArea;

	private Boolean microAreaForaDeArea;

	private Double latitude;

	private Double longitude;

	private Boolean stAnimalDomiciliar;

	/**
	 * Held as a string, like qtMorador and nuComodo, and not parsed here.
	 */
	private String qtAnimalDomiciliar;

	private Long tipoDoImovel;

	private String qtMorador;

	private String nuComodo;

	/**
	 * One primitive flag per animal kind, each false unless set.
	 */
	private boolean animalGato;

	private boolean animalCachorro;

	private boolean animalPassaro;

	private boolean animalRepteis;

	private boolean animalPorco;

	private boolean animalGalinha;

	private boolean animalMacaco;

	private boolean animalOutros;

	private Boolean disponibilidadeEnergia;

	private Long tipoOrigemEnergiaEletrica;

	private Long tipoLocalizacao;

	private Long tipoAcessoDomicilio;

	private Long tipoAbastecimentoAgua;

	private Long tipoTratamentoAgua;

	private Long tipoEscoamentoSanitario;

	private Long tipoDestinoLixo;

	private Long tipoSituacaoMoradia;

	private Long tipoMaterialParede;

	private Long tipoPosseTerra;

	private Long tipoDomicilio;

	private Long tipoEndereco;

	/**
	 * Village code plus its own IBGE code and residence number, kept apart from the address fields
	 * below.
	 */
	private Long coAldeia;

	private String codigoIbgeMunicipioAldeia;

	private String nuResidenciaIndigena;

	private String nuCep;

	private String noBairro;

	private String noLogradouro;

	private String tipoLogradouro;

	private String nuNumLogradouro;

	private String noComplemento;

	private String noPontoReferencia;

	private String nuTelefoneResidencia;

	private String nuTelefoneContato;

	private String noInstituicaoNome;

	private String noInstituicaoCargo;

	private String nuInstituicaoCns;

	private String nuInstituicaoTelefone;

	private Boolean stFamilias;

	private Boolean stOutrosProfVinculados;

	/**
	 * List of Long codes. It has no initializer, so it starts as null rather than empty.
	 */
	private List<Long> rendasFamiliares;
}
