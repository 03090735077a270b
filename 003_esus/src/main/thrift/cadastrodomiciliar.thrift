// Cadastro domiciliar (FCD).
include "common.thrift"

namespace java br.gov.bradebex.esus.cds.transport.generated.thrift.cadastrodomiciliar

struct CondicaoMoradiaThrift {
	1: optional i64 abastecimentoAgua;
	2: optional i64 areaProducaoRural;
	3: optional i64 destinoLixo;
	4: optional i64 formaEscoamentoBanheiro;
	5: optional i64 localizacao;
	6: optional i64 materialPredominanteParedesExtDomicilio;
	7: optional string nuComodos;
	8: optional string nuMoradores;
	9: optional i64 situacaoMoradiaPosseTerra;
	10: optional bool stDisponibilidadeEnergiaEletrica;
	11: optional i64 tipoAcessoDomicilio;
	12: optional i64 tipoDomicilio;
	13: optional i64 aguaConsumoDomicilio;
	14: optional i64 tipoOrigemEnergiaEletrica;
}

struct EnderecoAldeadoThrift {
	1: optional i64 dsei;
	2: optional i64 poloBase;
	3: optional i64 aldeia;
	4: optional string codigoIbgeMunicipio;
	5: optional string numeroDneUf;
	6: optional string numero;
}

struct FamiliaRowThrift {
	1: optional i64 dataNascimentoResponsavel;
	2: optional string numeroCnsResponsavel;
	3: optional i32 numeroMembrosFamilia;
	4: optional string numeroProntuario;
	5: optional i64 rendaFamiliar;
	6: optional i64 resideDesde;
	7: optional bool stMudanca;
	8: optional string cpfResponsavel;
}

struct InstituicaoPermanenciaThrift {
	1: optional string nomeInstituicaoPermanencia;
	2: optional bool stOutrosProfissionaisVinculados;
	3: optional string nomeResponsavelTecnico;
	4: optional string cnsResponsavelTecnico;
	5: optional string cargoInstituicao;
	6: optional string telefoneResponsavelTecnico;
}

struct CadastroDomiciliarThrift {
	1: optional string uuid;
	2: optional string uuidFichaOriginadora;
	3: optional bool fichaAtualizada;
	4: optional i32 tpCdsOrigem;
	5: optional common.UnicaLotacaoHeaderThrift headerTransport;
	6: optional bool stAtivo;
	7: optional bool statusTermoRecusa;
	8: optional bool statusGeradoAutomaticamente;
	9: optional i64 tipoEndereco;
	10: optional common.EnderecoLocalPermanenciaThrift enderecoLocalPermanencia;
	11: optional EnderecoAldeadoThrift enderecoAldeado;
	12: optional double latitude;
	13: optional double longitude;
	14: optional i64 tipoDeImovel;
	15: optional CondicaoMoradiaThrift condicaoMoradia;
	16: optional list<i64> animaisNoDomicilio;
	17: optional bool stAnimaisNoDomicilio;
	18: optional string quantosAnimaisNoDomicilio;
	19: optional InstituicaoPermanenciaThrift instituicaoPermanencia;
	20: optional list<FamiliaRowThrift> familias;
}
